/*
 * Builds the registeredInfo of the calling publisher from the business and tModel keys recorded on
 * its User. Each entity is read and summarised as a BusinessInfo or TModelInfo, in the order of
 * the user's key arrays.
 */
package electric.uddi;

import electric.uddi.admin.User;
import electric.util.array.ArrayUtil;

/**
 * A get_registeredInfo command: summaries of the businesses and tModels of the publisher.
 */
public final class GetRegistered extends Command
{
  public GetRegistered()
  {
    super( "get_registeredInfo", null, String.class, new String[0] );
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    User user = server.getPublisher( authorization );
    BusinessInfo[] businessInfos = new BusinessInfo[0];
    TModelInfo[] tModelInfos = new TModelInfo[0];

    for ( int i = 0; i < user.businessKeys.length; i++ )
    {
      Business business = server.readBusiness( user.businessKeys[i] );

      // A recorded key whose business is no longer stored is skipped, so the reply can hold fewer
      // infos than the user has keys.
      if ( business != null )
      {
        businessInfos = (BusinessInfo[]) ArrayUtil.addElement( businessInfos, new BusinessInfo( business ) );
      }
    }

    for ( int i = 0; i < user.tModelKeys.length; i++ )
    {
      TModel tModel = server.readTModel( user.tModelKeys[i] );

      if ( tModel != null )
      {
        tModelInfos = (TModelInfo[]) ArrayUtil.addElement( tModelInfos, new TModelInfo( tModel ) );
      }
    }

    return new Registered( businessInfos, tModelInfos );
  }
}
