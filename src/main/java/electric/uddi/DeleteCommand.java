/*
 * Runs a delete in two passes. readAll resolves every key to an entity and each is checked against
 * the publisher; only when all pass do the subclass's erase steps run. putUser runs in finally, so
 * the user's key lists are stored even if an erase fails midway.
 */
package electric.uddi;

import electric.uddi.admin.User;

/**
 * A delete command: the publisher must own the entities of all its keys before any is erased.
 */
abstract class DeleteCommand extends Command
{
  DeleteCommand( String name, String child, String[] keys )
  {
    super( name, child, String.class, keys );
  }

  abstract boolean owns( User user, String key, Object entity );

  abstract void erase( IUDDIServer server, User user, Object entity ) throws UDDIException;

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    User user = server.getPublisher( authorization );
    Object[] entities = readAll( server, Object.class );

    for ( int i = 0; i < entities.length; i++ )
    {
      if ( !user.admin && !owns( user, (String) list[i], entities[i] ) )
      {
        throw new UDDIException( 10140, (String) list[i] );
      }
    }

    try
    {
      for ( int i = 0; i < entities.length; i++ )
      {
        erase( server, user, entities[i] );
      }
    }
    finally
    {
      server.putUser( user );
    }

    return new DispositionReport();
  }
}
