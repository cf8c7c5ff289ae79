/*
 * Runs save_binding for the publisher behind the authorization. For each binding it checks that
 * the publisher owns the target service, then stores the binding under an existing or new key. It
 * then adds the binding to the service and rewrites both the service and its business through
 * SaveServices.update. The user record is written back in a finally block, so keys granted before
 * a failure are kept.
 */
package electric.uddi;

import electric.uddi.admin.User;

/**
 * A save_binding command: stores the bindings, giving new ones a key, and puts them in their
 * services, which the publisher must own.
 */
public final class SaveBindings extends Command
{
  public SaveBindings()
  {
    this( new Binding[0] );
  }

  public SaveBindings( Binding[] bindings )
  {
    super( "save_binding", "bindingTemplate", Binding.class, bindings );
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    User user = server.getPublisher( authorization );
    Binding[] bindings = (Binding[]) list;

    try
    {
      for ( int i = 0; i < bindings.length; i++ )
      {
        Service service = server.readService( bindings[i].getServiceKey() );
        checkOwner( user, user.serviceKeys, service, bindings[i].getServiceKey() );
        store( server, user, bindings[i] );
        service.addBinding( bindings[i] );
        SaveServices.update( server, service );
      }
    }
    finally
    {
      server.putUser( user );
    }

    return new Bindings( bindings );
  }

  /**
   * SaveServices also stores a service's bindings through this method. A new binding gets a key
   * from newKey, which is given the user's bindingKeys and maxBindings. An existing binding must
   * pass checkOwner against the stored copy.
   */
  static void store( IUDDIServer server, User user, Binding binding ) throws UDDIException
  {
    String key = binding.getBindingKey();

    if ( isNew( key ) )
    {
      user.addBindingKey( key = newKey( user.bindingKeys, user.maxBindings ) );
    }
    else
    {
      checkOwner( user, user.bindingKeys, server.readBinding( key ), key );
    }

    // The key is set after the branch so that a new binding carries its generated key when it is
    // written.
    binding.setBindingKey( key );
    server.writeBinding( binding );
  }
}
