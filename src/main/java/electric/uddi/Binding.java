/*
 * Represents a bindingTemplate and converts it to and from XML. write emits the two keys as
 * attributes, then the descriptions, then an accessPoint element carrying URLType and the address
 * text. It ends with one tModelInstanceInfo per tModel key inside tModelInstanceDetails. read
 * reverses this and tolerates a missing accessPoint or tModelInstanceDetails.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.array.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A bindingTemplate: the access point of a service, with the keys of the tModels it implements.
 */
public final class Binding implements ISerializable, IUDDIConstants
{
  /**
   * Keys start as empty strings, which Command.isNew counts as not yet assigned.
   */
  private String        bindingKey   = "";
  private String        serviceKey   = "";
  private Description[] descriptions = new Description[0];
  private String        accessPoint;
  /**
   * Defaults to http for bindings made with the no-argument constructor.
   */
  private String        urlType      = "http";
  private String[]      tModelKeys   = new String[0];

  public Binding()
  {}

  /**
   * @param urlType the kind of access point: http, https, mailto, ftp, fax, phone or other
   */
  public Binding( String accessPoint, String urlType )
  {
    this.accessPoint = accessPoint;
    this.urlType     = urlType;
  }

  public String toString()
  {
    return UDDIUtil.toString( this );
  }

  public String getBindingKey()
  {
    return bindingKey;
  }

  public void setBindingKey( String bindingKey )
  {
    this.bindingKey = bindingKey;
  }

  public String getServiceKey()
  {
    return serviceKey;
  }

  public void setServiceKey( String serviceKey )
  {
    this.serviceKey = serviceKey;
  }

  public Description[] getDescriptions()
  {
    return descriptions;
  }

  public void addDescription( Description description )
  {
    descriptions = (Description[]) ArrayUtil.addElement( descriptions, description );
  }

  public String getAccessPoint()
  {
    return accessPoint;
  }

  public String getURLType()
  {
    return urlType;
  }

  public String[] getTModelKeys()
  {
    return tModelKeys;
  }

  public void addTModelKey( String tModelKey )
  {
    tModelKeys = (String[]) ArrayUtil.addElement( tModelKeys, tModelKey );
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter node = writer.writeElement( "bindingTemplate" );
    // Both key attributes are always written, even while they still hold their empty defaults.
    node.writeAttribute( "bindingKey", bindingKey );
    node.writeAttribute( "serviceKey", serviceKey );
    Description.writeList( node, descriptions );
    IWriter point = node.writeElement( "accessPoint" );
    point.writeAttribute( "URLType", urlType );
    point.writeString( accessPoint );
    IWriter details = node.writeElement( "tModelInstanceDetails" );

    for ( int i = 0; i < tModelKeys.length; i++ )
    {
      details.writeElement( "tModelInstanceInfo" ).writeAttribute( "tModelKey", tModelKeys[i] );
    }
  }

  public void read( IReader reader ) throws IOException
  {
    bindingKey   = reader.readAttributeValue( "bindingKey" );
    serviceKey   = reader.readAttributeValue( "serviceKey" );
    descriptions = Description.readList( reader );
    IReader point = reader.getReader( "accessPoint" );
    // Without an accessPoint element, both accessPoint and urlType become null, replacing the http
    // default.
    accessPoint  = point == null ? null : point.readString();
    urlType      = point == null ? null : point.readAttributeValue( "URLType" );
    IReader details = reader.getReader( "tModelInstanceDetails" );
    // A missing tModelInstanceDetails yields an empty key array rather than null, so write and
    // FindBindings can iterate it safely.
    IReader[] infos = details == null ? new IReader[0] : details.getReaders( "tModelInstanceInfo" );
    tModelKeys   = new String[ infos.length ];

    for ( int i = 0; i < infos.length; i++ )
    {
      tModelKeys[i] = infos[i].readAttributeValue( "tModelKey" );
    }
  }
}
