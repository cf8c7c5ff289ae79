/*
 * Supplies DeleteCommand with the binding lookup, the ownership test against the publisher's
 * binding keys, and an erase that removes the binding from the server and from the user.
 */
package electric.uddi;

import electric.uddi.admin.User;

/**
 * A delete_binding command: erases the bindings and removes them from their services.
 */
public final class DeleteBindings extends DeleteCommand
{
  public DeleteBindings()
  {
    this( new String[0] );
  }

  public DeleteBindings( String[] bindingKeys )
  {
    super( "delete_binding", "bindingKey", bindingKeys );
  }

  Object read( IUDDIServer server, String key ) throws UDDIException
  {
    return server.readBinding( key );
  }

  boolean owns( User user, String key, Object entity )
  {
    return user.ownsBinding( key );
  }

  void erase( IUDDIServer server, User user, Object entity ) throws UDDIException
  {
    Binding binding = (Binding) entity;
    server.eraseBinding( binding.getBindingKey() );
    user.removeBindingKey( binding.getBindingKey() );
    // The owning service is reread from the server and saved through SaveServices.update, so it no
    // longer lists the erased binding.
    Service service = server.readService( binding.getServiceKey() );
    service.removeBinding( binding.getBindingKey() );
    SaveServices.update( server, service );
  }
}
