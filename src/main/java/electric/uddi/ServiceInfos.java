/*
 * Wraps a serviceList reply: the service summaries plus a flag that marks the list as cut short.
 * write and read map the flag to a truncated attribute and the summaries to a serviceInfos child.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The serviceList a find_service returns.
 */
public final class ServiceInfos implements ISerializable, IUDDIConstants
{
  public ServiceInfo[] list = new ServiceInfo[0];
  public boolean truncated;

  public ServiceInfos()
  {}

  public ServiceInfos( ServiceInfo[] list, boolean truncated )
  {
    this.list      = list;
    this.truncated = truncated;
  }

  public boolean isTruncated()
  {
    return truncated;
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter serviceList = writer.writeElement( "serviceList" );

    // The attribute is written only when the flag is set. read treats a missing attribute, or any
    // text other than true, as false.
    if( truncated )
      serviceList.writeAttribute( "truncated", "true" );

    UDDIUtil.writeList( serviceList, "serviceInfos", list );
  }

  public void read( IReader reader ) throws IOException
  {
    truncated = "true".equals( reader.readAttributeValue( "truncated" ) );
    list = (ServiceInfo[]) UDDIUtil.readList( reader.getReader( "serviceInfos" ), ServiceInfo.class );
  }
}
