/*
 * Wraps the services of a serviceDetail reply. write puts each service directly under
 * serviceDetail, and read takes the services from the given reader itself rather than from a named
 * child.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The serviceDetail of get_serviceDetail and save_service.
 */
public final class Services implements ISerializable, IUDDIConstants
{
  public Service[] list = new Service[0];

  public Services()
  {}

  public Services( Service[] list )
  {
    this.list = list;
  }

  public void write( IWriter writer ) throws IOException
  {
    UDDIUtil.writeList( writer.writeElement( "serviceDetail" ), list );
  }

  public void read( IReader reader ) throws IOException
  {
    list = (Service[]) UDDIUtil.readList( reader, Service.class );
  }
}
