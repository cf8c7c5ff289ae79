/*
 * Resolves tModels and checks them against the publisher's tModel keys. Erasing only marks each
 * tModel hidden and writes it back to the server.
 */
package electric.uddi;

import electric.uddi.admin.User;

/**
 * A delete_tModel command: hides the tModels from find_tModel; they can still be fetched by key
 * and used by others.
 */
public final class DeleteTModels extends DeleteCommand
{
  public DeleteTModels()
  {
    this( new String[0] );
  }

  public DeleteTModels( String[] tModelKeys )
  {
    super( "delete_tModel", "tModelKey", tModelKeys );
  }

  Object read( IUDDIServer server, String key ) throws UDDIException
  {
    return server.readTModel( key );
  }

  boolean owns( User user, String key, Object entity )
  {
    return user.ownsTModel( key );
  }

  /**
   * The tModel is written back rather than erased, and no key is removed from the user.
   */
  void erase( IUDDIServer server, User user, Object entity ) throws UDDIException
  {
    ((TModel) entity).setHidden( true );
    server.writeTModel( (TModel) entity );
  }
}
