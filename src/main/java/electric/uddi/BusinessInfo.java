/*
 * Builds and serializes a summary of a business: its key, names, descriptions and one ServiceInfo
 * per service. An instance comes from a Business, whose services are converted one by one, from a
 * Business plus a ServiceInfo array the caller chooses, or from XML through read. Then write and
 * read map the same four fields to a businessInfo element.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.named.INamed;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
 * Summary information about a UDDI business: its key, names, descriptions
 * and summaries of its services.
 */

public final class BusinessInfo implements ISerializable, INamed, IUDDIConstants
{
  private String        businessKey  = "";
  private Name[]        names        = new Name[0];
  private Description[] descriptions = new Description[0];
  private ServiceInfo[] serviceInfos = new ServiceInfo[0];

  public BusinessInfo()
  {}

  /**
   * Keeps the same name and description arrays that the Business getters return instead of copying
   * them. The ServiceInfos follow the order of getServices, so services [a, b] give infos
   * [info(a), info(b)].
   */
  public BusinessInfo( Business business )
  {
    businessKey  = business.getBusinessKey();
    names        = business.getNames();
    descriptions = business.getDescriptions();

    Service[] services = business.getServices();
    serviceInfos = new ServiceInfo[ services.length ];
    
    for ( int i = 0; i < serviceInfos.length; i++ )
    {
      serviceInfos[i] = new ServiceInfo( services[i] );
    }
  }
  
  /**
   * Uses the given ServiceInfo array as it is, so it may list fewer services than the business
   * holds.
   */
  public BusinessInfo( Business business, ServiceInfo[] serviceInfos )
  {
    businessKey  = business.getBusinessKey();
    names        = business.getNames();
    descriptions = business.getDescriptions();
    this.serviceInfos = serviceInfos;
  }

  public String toString()
  {
    try
    {
      IWriter writer = new LiteralWriter( new Element( "BusinessInfo" ) );
      write( writer );
      return writer.getElement().toString();
    }
    catch ( IOException e )
    {
      return e.toString();
    }    
  }

  public String getBusinessKey()
  {
    return businessKey;
  }

  public Name[] getNames()
  {
    return names;
  }

  /**
   * Only the first name is reported; with no names the result is null.
   */
  public String getName()
  {
    return names.length == 0 ? null : names[0].getText();
  }

  public Description[] getDescriptions()
  {
    return descriptions;
  }
  
  public ServiceInfo[] getServiceInfos()
  {
    return serviceInfos;
  }

  /**
   * Searches in order and returns the first service key match, or null when none matches; a null
   * serviceKey throws NullPointerException.
   */
  public ServiceInfo getServiceInfo( String serviceKey )
  {
    for ( int i = 0; i < serviceInfos.length; i++ )
    {
      if ( serviceKey.equals( serviceInfos[i].getServiceKey() ) )
      {
        return serviceInfos[i];
      }
    }

    return null;
  }
  
  public void write( IWriter writer ) throws IOException
  {
    IWriter businessInfo = writer.writeElement( "businessInfo" );

    businessInfo.writeAttribute( "businessKey", businessKey );

    //<name>
    Name.writeList( businessInfo, names );
    
    //<description>
    Description.writeList( businessInfo, descriptions );

    //<serviceInfos>
    if ( serviceInfos.length > 0 )
    {
      // The serviceInfos wrapper is written only when there is at least one entry, so an empty
      // array leaves no element.
      UDDIUtil.writeList( businessInfo, "serviceInfos", serviceInfos ); 
    }
  }

  public void read( IReader reader ) throws IOException
  {
    businessKey  = reader.readAttributeValue( "businessKey" );
    names        = Name.readList( reader );
    descriptions = Description.readList( reader );
    // The ServiceInfo class is loaded on the first read and cached in serviceInfoClass for later
    // reads.
    serviceInfos = (ServiceInfo[]) UDDIUtil.readList( reader.getReader( "serviceInfos" ), serviceInfoClass != null ? serviceInfoClass : (serviceInfoClass = loadClass( "electric.uddi.ServiceInfo" ) ) );
  }

  static Class serviceInfoClass;

  /**
   * Turns a missing class into an unchecked NoClassDefFoundError, so read declares only
   * IOException.
   */
  static Class loadClass( String className )
  {
    try
    {
      return Class.forName( className );
    }
    catch ( ClassNotFoundException e )
    {
      throw new NoClassDefFoundError( e.getMessage() );
    } 
  }
}
