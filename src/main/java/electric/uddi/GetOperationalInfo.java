/*
 * Reports which publisher owns each requested key that names a stored entity. read drops keys that
 * no business, service, binding or tModel has, and invoke then checks every user's ownership for
 * each remaining key.
 */
package electric.uddi;

import electric.uddi.admin.User;

/**
 * A get_operationalInfo command: the publisher of each business, service, binding or tModel key.
 */
public final class GetOperationalInfo extends Command implements IInquiryCommand
{
  public GetOperationalInfo()
  {
    this( new String[0] );
  }

  public GetOperationalInfo( String[] entityKeys )
  {
    super( "get_operationalInfo", "entityKey", String.class, entityKeys );
  }

  /**
   * Returns the key if an entity of any kind has it.
   */
  Object read( IUDDIServer server, String key ) throws UDDIException
  {
    // The kinds are tried in order, so a key found as a business is never looked up as the others.
    return server.readBusiness( key ) == null && server.readService( key ) == null && server.readBinding( key ) == null
      && server.readTModel( key ) == null ? null : key;
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    String[] keys = (String[]) readAll( server, String.class );
    String[] names = new String[ keys.length ];
    User[] users = server.getUsers();

    for ( int i = 0; i < keys.length; i++ )
    {
      for ( int j = 0; j < users.length; j++ )
      {
        // There is no break, so if several users claim a key the last one in getUsers order wins,
        // and a key that no user owns keeps a null name.
        if ( users[j].ownsBusiness( keys[i] ) || users[j].ownsService( keys[i] ) || users[j].ownsBinding( keys[i] )
          || users[j].ownsTModel( keys[i] ) )
        {
          names[i] = users[j].name;
        }
      }
    }

    return new OperationalInfos( keys, names );
  }
}
