/*
 * Keeps the registry's users in a UDDIDictionary keyed by user name and turns an authorization
 * token into its publishing user. Every read goes through the dictionary, which hands back a new
 * copy each time, so a changed User is stored only by calling saveUser or putUser.
 */
package electric.uddi.server;

import electric.uddi.Authorization;
import electric.uddi.UDDIException;
import electric.uddi.admin.IAdmin;
import electric.uddi.admin.User;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The users of a UDDI registry, in their store, and the check of the publishers' tokens.
 */
public final class UDDIAdmin implements IAdmin
{
  /**
   * Maps each user name to its User.
   */
  private UDDIDictionary users;

  public UDDIAdmin( UDDIServer server, UDDIDictionary users )
  {
    this.users = users;
  }

  /**
   * Returns the user the token was issued to: E_authTokenRequired without a token,
   * E_authTokenExpired for a token unknown or discarded, E_unknownUser for a user who may not
   * publish.
   */
  public User getPublisher( Authorization authorization ) throws UDDIException
  {
    if ( authorization == null )
    {
      throw new UDDIException( 10120 );
    }

    // A token without a user name is treated like one whose user is not stored.
    User user = authorization.getUser() == null ? null : getUser( authorization.getUser() );

    // With no stored user, the token counts as expired (10110) rather than as belonging to an
    // unknown user.
    if ( user == null )
    {
      throw new UDDIException( 10110 );
    }

    // An admin passes even without the publish flag; anyone else without it fails with 10150, and
    // the user's name becomes the detail.
    if ( !user.publish && !user.admin )
    {
      throw new UDDIException( 10150, user.name );
    }

    return user;
  }

  public void putUser( User user )
  {
    // Keyed by the user's name, so a second user with the same name replaces the first.
    users.put( user.name, user );
  }

  public User getUser( String name )
  {
    // Each call returns a new copy, so a change to it stays local until the user is saved again.
    return (User) users.get( name );
  }

  public User[] getUsers()
  {
    Vector list = new Vector();

    // The dictionary yields a copy of each stored user and skips keys whose entry reads as null.
    for ( Enumeration en = users.elements(); en.hasMoreElements(); )
    {
      list.addElement( en.nextElement() );
    }

    User[] array = new User[ list.size() ];
    list.copyInto( array );
    return array;
  }

  public User saveUser( User user )
  {
    putUser( user );
    return user;
  }

  public void deleteUser( String name )
  {
    users.remove( name );
  }

  public void deleteUsers()
  {
    // Removes the users one key at a time while walking the dictionary's own key enumeration.
    for ( Enumeration en = users.keys(); en.hasMoreElements(); )
    {
      users.remove( (String) en.nextElement() );
    }
  }
}
