package electric.uddi;

import electric.uddi.admin.User;

/**
 * A delete_publisherAssertions command: the publisher withdraws the assertions.
 */
public final class DeleteAssertions extends Command
{
  public DeleteAssertions()
  {
    this( new Assertion[0] );
  }

  public DeleteAssertions( Assertion[] assertions )
  {
    super( "delete_publisherAssertions", "publisherAssertion", Assertion.class, assertions );
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    User user = server.getPublisher( authorization );

    try
    {
      for ( int i = 0; i < list.length; i++ )
      {
        AddAssertions.assertBy( server, user, (Assertion) list[i], false );
      }
    }
    finally
    {
      server.putUser( user );
    }

    return new DispositionReport();
  }
}
