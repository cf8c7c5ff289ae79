/*
 * Runs set_publisherAssertions in two passes. It first withdraws every assertion the publisher has
 * made, then asserts each one in the request. It replies with the publisher's assertions as
 * GetAssertions now reports them. The user record is written back in a finally block.
 */
package electric.uddi;

import electric.uddi.admin.User;

/**
 * A set_publisherAssertions command: the assertions replace all those the publisher has made.
 */
public final class SetAssertions extends Command
{
  public SetAssertions()
  {
    this( new Assertion[0] );
  }

  public SetAssertions( Assertion[] assertions )
  {
    super( "set_publisherAssertions", "publisherAssertion", Assertion.class, assertions );
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    User user = server.getPublisher( authorization );
    String[] keys = user.assertionKeys;

    try
    {
      for ( int i = 0; i < keys.length; i++ )
      {
        Assertion assertion = server.readAssertion( keys[i] );

        // Keys whose assertion can no longer be read are skipped.
        if ( assertion != null )
        {
          AddAssertions.assertBy( server, user, assertion, false );
        }
      }

      // Runs only after all old assertions are withdrawn, so an assertion that appears both before
      // and in the request ends up asserted.
      for ( int i = 0; i < list.length; i++ )
      {
        AddAssertions.assertBy( server, user, (Assertion) list[i], true );
      }
    }
    finally
    {
      server.putUser( user );
    }

    return new GetAssertions().invoke( server, authorization );
  }
}
