/*
 * Supplies DeleteCommand with service lookup, ownership and an erase that also removes the
 * service's bindings and updates its business. DeleteBusinesses reuses erase for each service of a
 * business it deletes.
 */
package electric.uddi;

import electric.uddi.admin.User;

/**
 * A delete_service command: erases the services with their bindings and removes them from their
 * businesses.
 */
public final class DeleteServices extends DeleteCommand
{
  public DeleteServices()
  {
    this( new String[0] );
  }

  public DeleteServices( String[] serviceKeys )
  {
    super( "delete_service", "serviceKey", serviceKeys );
  }

  Object read( IUDDIServer server, String key ) throws UDDIException
  {
    return server.readService( key );
  }

  boolean owns( User user, String key, Object entity )
  {
    return user.ownsService( key );
  }

  void erase( IUDDIServer server, User user, Object entity ) throws UDDIException
  {
    Service service = (Service) entity;
    // Bindings come from the service object itself, so only the bindings it lists are erased.
    Binding[] bindings = service.getBindings();

    for ( int i = 0; i < bindings.length; i++ )
    {
      server.eraseBinding( bindings[i].getBindingKey() );
      user.removeBindingKey( bindings[i].getBindingKey() );
    }

    server.eraseService( service.getServiceKey() );
    user.removeServiceKey( service.getServiceKey() );
    // The business is read fresh from the server and written back without this service before
    // control returns to any caller.
    Business business = server.readBusiness( service.getBusinessKey() );
    business.removeService( service.getServiceKey() );
    server.writeBusiness( business );
  }
}
