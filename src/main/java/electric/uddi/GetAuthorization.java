/*
 * Issues an authorization token for get_authToken once the named user exists and the credential
 * matches its stored password. The same E_unknownUser error covers both failures, and the two
 * values travel as the userID and cred attributes.
 */
package electric.uddi;

import electric.uddi.admin.User;
import electric.util.array.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A get_authToken command: a new token for a user with the password, or E_unknownUser.
 */
public final class GetAuthorization extends Command
{
  private String user;
  private String password;

  public GetAuthorization()
  {
    super( "get_authToken", null, String.class, new String[0] );
  }

  public GetAuthorization( String user, String password )
  {
    this();
    this.user     = user;
    this.password = password;
  }

  /**
   * False because this is the call that produces the token other publication calls would need.
   */
  public boolean needsAuthorization()
  {
    return false;
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    User publisher = server.readUser( user );

    // An unknown user and a wrong password end in the same error.
    if ( publisher == null || !ArrayUtil.equals( password, publisher.password ) )
    {
      throw new UDDIException( 10150, user );
    }

    return Authorization.issue( user );
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter node = writer.writeElement( "get_authToken" );
    node.writeAttribute( "userID", user );
    node.writeAttribute( "cred", password );
  }

  /**
   * Only the two fields are filled here, so an instance built by the no-argument constructor gets
   * its credentials from the request before invoke.
   */
  public void read( IReader reader ) throws IOException
  {
    user     = reader.readAttributeValue( "userID" );
    password = reader.readAttributeValue( "cred" );
  }
}
