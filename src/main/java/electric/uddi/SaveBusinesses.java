/*
 * Runs save_business. Each business is either checked for ownership or given a new key. It is then
 * stamped with the publisher's name, the operator and a discovery URL. Next its services are
 * stored and any services it dropped are erased, and only then is the business written. The user
 * record, which collects newly granted keys, is written back in a finally block even if a later
 * business fails.
 */
package electric.uddi;

import electric.uddi.admin.User;
import electric.util.array.ArrayUtil;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A save_business command: stores the businesses with their services and bindings, giving new
 * ones a key. Each business is given its publisher, the operator and a discovery URL at the
 * registry; the services it had before and no longer has are erased.
 */
public final class SaveBusinesses extends Command
{
  public SaveBusinesses()
  {
    this( new Business[0] );
  }

  public SaveBusinesses( Business[] businesses )
  {
    super( "save_business", "businessEntity", Business.class, businesses );
  }

  /**
   * @param datas the XML text of each businessEntity
   */
  public SaveBusinesses( String[] datas ) throws UDDIException
  {
    this( (Business[]) parse( datas, Business.class ) );
  }

  /**
   * Writes the businesses with their services in full.
   */
  public void write( IWriter writer ) throws IOException
  {
    IWriter node = writer.writeElement( "save_business" );

    for ( int i = 0; i < list.length; i++ )
    {
      ((Business) list[i]).write( node, true, true );
    }
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    User user = server.getPublisher( authorization );
    Business[] businesses = (Business[]) list;

    try
    {
      for ( int i = 0; i < businesses.length; i++ )
      {
        store( server, user, businesses[i] );
      }
    }
    finally
    {
      server.putUser( user );
    }

    return new Businesses( businesses );
  }

  private static void store( IUDDIServer server, User user, Business business ) throws UDDIException
  {
    String key = business.getBusinessKey();
    boolean created = isNew( key );
    // The stored copy is read before anything changes, because it is later the only record of
    // which services the business had before this save.
    Business stored = created ? null : server.readBusiness( key );

    if ( created )
    {
      key = newKey( user.businessKeys, user.maxBusinesses );
    }
    else
    {
      checkOwner( user, user.businessKeys, stored, key );
    }

    business.setBusinessKey( key );
    business.setAuthorizedName( user.name );
    business.setOperator( server.getOperator() );
    // For example, key k gives the inquiry servlet path followed by ?businessKey=k.
    DiscoveryURL url = new DiscoveryURL( server.getInquiryServletPath() + "?businessKey=" + key, "businessEntity" );

    // This is skipped when an equal URL is already listed, as on a second save of the same
    // business.
    if ( !ArrayUtil.contains( url, business.getDiscoveryURLs() ) )
    {
      business.addDiscoveryURL( url );
    }

    // Services are stored first, so new ones already have their keys when getServiceKeys is
    // compared against the old list below.
    Service[] services = business.getServices();

    for ( int i = 0; i < services.length; i++ )
    {
      SaveServices.store( server, user, services[i] );
    }

    // A new business has no earlier services, so nothing is erased for it.
    Service[] old = stored == null ? new Service[0] : stored.getServices();

    for ( int i = 0; i < old.length; i++ )
    {
      if ( !ArrayUtil.contains( old[i].getServiceKey(), business.getServiceKeys() ) )
      {
        // Only services missing from the saved business are erased. A service kept under the same
        // key survives.
        new DeleteServices().erase( server, user, old[i] );
      }
    }

    server.writeBusiness( business );

    // The new key is recorded for the user only after the business has been written.
    if ( created )
    {
      user.addBusinessKey( key );
    }
  }
}
