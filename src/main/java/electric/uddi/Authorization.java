/*
 * Carries an auth token and maps it to the user it was issued to through a static table shared by
 * every instance in the process. issue generates a UUID token and records the user, getUser looks
 * it up, and discard removes it. A token read from XML therefore resolves to a user only while its
 * entry remains in that table.
 */
package electric.uddi;

import electric.util.UUID;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;
import java.util.Hashtable;

/**
 * An authToken: the token a publisher gets from get_authToken and sends with each publish call.
 */
public final class Authorization implements ISerializable, IUDDIConstants
{
  /**
   * The user of each token issued in this process and not discarded.
   */
  private static final Hashtable users = new Hashtable();

  private String token;

  public Authorization()
  {}

  public Authorization( String token )
  {
    this.token = token;
  }

  /**
   * Issues a new token to the user.
   */
  static Authorization issue( String user )
  {
    Authorization authorization = new Authorization( new UUID().getKey() );
    users.put( authorization.token, user );
    return authorization;
  }

  void discard()
  {
    users.remove( token );
  }

  public String getToken()
  {
    return token;
  }

  /**
   * Returns the user this token was issued to, or null if it was not issued here or was discarded.
   */
  public String getUser()
  {
    // The null token is checked first because Hashtable.get rejects a null key with
    // NullPointerException.
    return token == null ? null : (String) users.get( token );
  }

  public void write( IWriter writer ) throws IOException
  {
    writer.writeElement( "authToken" ).writeString( "authInfo", token );
  }

  public void read( IReader reader ) throws IOException
  {
    token = reader.readString( "authInfo" );
  }
}
