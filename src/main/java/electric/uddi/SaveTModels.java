/*
 * Runs save_tModel. Each tModel either gets a new key, prefixed with uuid: and recorded for the
 * publisher, or must already belong to the publisher. It is then stamped with the publisher's name
 * and the operator, unhidden and written. The user record is written back in a finally block.
 */
package electric.uddi;

import electric.uddi.admin.User;

/**
 * A save_tModel command: stores the tModels, giving new ones a key, with their publisher and the
 * operator. Saving a deleted tModel brings it back.
 */
public final class SaveTModels extends Command
{
  public SaveTModels()
  {
    this( new TModel[0] );
  }

  public SaveTModels( TModel[] tModels )
  {
    super( "save_tModel", "tModel", TModel.class, tModels );
  }

  /**
   * @param datas the XML text of each tModel
   */
  public SaveTModels( String[] datas ) throws UDDIException
  {
    this( (TModel[]) parse( datas, TModel.class ) );
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    User user = server.getPublisher( authorization );
    TModel[] tModels = (TModel[]) list;

    try
    {
      for ( int i = 0; i < tModels.length; i++ )
      {
        String key = tModels[i].getTModelKey();

        if ( isNew( key ) )
        {
          // The key is added to the user before the tModel is written, so with the finally block
          // the user keeps it even if writing fails.
          user.addTModelKey( key = "uuid:" + newKey( user.tModelKeys, user.maxTModels ) );
        }
        else
        {
          checkOwner( user, user.tModelKeys, server.readTModel( key ), key );
        }

        tModels[i].setTModelKey( key );
        tModels[i].setAuthorizedName( user.name );
        tModels[i].setOperator( server.getOperator() );
        tModels[i].setHidden( false );
        server.writeTModel( tModels[i] );
      }
    }
    finally
    {
      server.putUser( user );
    }

    return new TModels( tModels );
  }
}
