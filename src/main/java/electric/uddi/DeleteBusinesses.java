/*
 * Supplies DeleteCommand with business lookup, ownership and a cascading erase covering services,
 * bindings and assertions.
 */
package electric.uddi;

import electric.uddi.admin.User;

/**
 * A delete_business command: erases the businesses with their services, bindings and the
 * assertions about them.
 */
public final class DeleteBusinesses extends DeleteCommand
{
  public DeleteBusinesses()
  {
    this( new String[0] );
  }

  public DeleteBusinesses( String[] businessKeys )
  {
    super( "delete_business", "businessKey", businessKeys );
  }

  Object read( IUDDIServer server, String key ) throws UDDIException
  {
    return server.readBusiness( key );
  }

  boolean owns( User user, String key, Object entity )
  {
    return user.ownsBusiness( key );
  }

  void erase( IUDDIServer server, User user, Object entity ) throws UDDIException
  {
    String key = ((Business) entity).getBusinessKey();
    Service[] services = ((Business) entity).getServices();

    // Services are erased first through a DeleteServices instance, which also erases their
    // bindings. Each of those steps rereads and rewrites this business before the business itself
    // is erased.
    for ( int i = 0; i < services.length; i++ )
    {
      new DeleteServices().erase( server, user, services[i] );
    }

    server.eraseBusiness( key );
    user.removeBusinessKey( key );
    // Assertions about the business are looked up after it is erased, then removed from the server
    // and from this publisher's assertion keys only.
    Assertion[] assertions = GetAssertions.getAssertions( server, key, null, null );

    for ( int i = 0; i < assertions.length; i++ )
    {
      server.eraseAssertion( assertions[i].getAssertionKey() );
      user.removeAssertionKey( assertions[i].getAssertionKey() );
    }
  }
}
