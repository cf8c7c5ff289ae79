/*
 * Holds the summary form of a service: its key, its business key and its names. The constructor
 * fills it from a Service. write and read use a serviceInfo element with the keys as attributes
 * and the names as child elements.
 */
package electric.uddi;

import electric.util.named.INamed;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * Summary information about a service: its key, the key of its business and its names.
 */
public final class ServiceInfo implements ISerializable, INamed, IUDDIConstants
{
  private String serviceKey  = "";
  private String businessKey = "";
  private Name[] names       = new Name[0];

  public ServiceInfo()
  {}

  /**
   * The names array is shared with the service.
   */
  public ServiceInfo( Service service )
  {
    serviceKey  = service.getServiceKey();
    businessKey = service.getBusinessKey();
    names       = service.getNames();
  }

  public String getServiceKey()
  {
    return serviceKey;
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
   * The first name stands for the service. This is null when there are no names.
   */
  public String getName()
  {
    return names.length == 0 ? null : names[0].getText();
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter node = writer.writeElement( "serviceInfo" );
    // The keys go out as attributes, so read must take them with readAttributeValue, not
    // readString.
    node.writeAttribute( "serviceKey", serviceKey );
    node.writeAttribute( "businessKey", businessKey );
    Name.writeList( node, names );
  }

  public void read( IReader reader ) throws IOException
  {
    serviceKey  = reader.readAttributeValue( "serviceKey" );
    businessKey = reader.readAttributeValue( "businessKey" );
    names       = Name.readList( reader );
  }
}
