/*
 * Runs save_service. For each service it checks that the publisher owns the named business, stores
 * the service and its bindings through store, then adds the service to the business and rewrites
 * the business. SaveBusinesses also uses store, and SaveBindings uses update, so changes here
 * affect those commands. The user record is written back in a finally block.
 */
package electric.uddi;

import electric.uddi.admin.User;
import electric.util.array.ArrayUtil;

/**
 * A save_service command: stores the services with their bindings, giving new ones a key, and puts
 * them in their businesses, which the publisher must own.
 */
public final class SaveServices extends Command
{
  public SaveServices()
  {
    this( new Service[0] );
  }

  public SaveServices( Service[] services )
  {
    super( "save_service", "businessService", Service.class, services );
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    User user = server.getPublisher( authorization );
    Service[] services = (Service[]) list;

    try
    {
      for ( int i = 0; i < services.length; i++ )
      {
        Business business = server.readBusiness( services[i].getBusinessKey() );
        checkOwner( user, user.businessKeys, business, services[i].getBusinessKey() );
        store( server, user, services[i] );
        business.addService( services[i] );
        server.writeBusiness( business );
      }
    }
    finally
    {
      server.putUser( user );
    }

    return new Services( services );
  }

  /**
   * Stores the service and its bindings; the bindings it had before and no longer has are erased.
   */
  static void store( IUDDIServer server, User user, Service service ) throws UDDIException
  {
    String key = service.getServiceKey();
    boolean created = isNew( key );
    // The earlier copy is read before any change, because it alone tells which bindings the
    // service had before.
    Service stored = created ? null : server.readService( key );

    if ( created )
    {
      key = newKey( user.serviceKeys, user.maxServices );
    }
    else
    {
      checkOwner( user, user.serviceKeys, stored, key );
    }

    // The key is set before the bindings are stored. setServiceKey also stamps every binding, so
    // new bindings point at the service's generated key.
    service.setServiceKey( key );
    Binding[] bindings = service.getBindings();
    String[] keys = new String[ bindings.length ];

    // Example: a stored service had bindings A and B, and the new one lists B plus an unkeyed
    // binding that is given key C. keys becomes B, C, and A is erased below.
    for ( int i = 0; i < bindings.length; i++ )
    {
      SaveBindings.store( server, user, bindings[i] );
      keys[i] = bindings[i].getBindingKey();
    }

    Binding[] old = stored == null ? new Binding[0] : stored.getBindings();

    for ( int i = 0; i < old.length; i++ )
    {
      if ( !ArrayUtil.contains( old[i].getBindingKey(), keys ) )
      {
        // The binding is removed from both the registry and the user's owned keys, so the two stay
        // in step.
        server.eraseBinding( old[i].getBindingKey() );
        user.removeBindingKey( old[i].getBindingKey() );
      }
    }

    server.writeService( service );

    if ( created )
    {
      user.addServiceKey( key );
    }
  }

  /**
   * Writes the service and puts it in its business.
   */
  static void update( IUDDIServer server, Service service ) throws UDDIException
  {
    server.writeService( service );
    // The business is read afresh from the server and then rewritten with the service added.
    Business business = server.readBusiness( service.getBusinessKey() );
    business.addService( service );
    server.writeBusiness( business );
  }
}
