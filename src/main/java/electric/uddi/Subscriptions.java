/*
 * Lists a publisher's subscriptions. write places each one directly inside a subscriptions
 * element, and read takes them from the given reader without looking for a named child.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The subscriptions of a publisher.
 */
public final class Subscriptions implements ISerializable, IUDDIConstants
{
  public Subscription[] list = new Subscription[0];

  public Subscriptions()
  {}

  public Subscriptions( Subscription[] list )
  {
    this.list = list;
  }

  public void write( IWriter writer ) throws IOException
  {
    UDDIUtil.writeList( writer.writeElement( "subscriptions" ), list );
  }

  public void read( IReader reader ) throws IOException
  {
    list = (Subscription[]) UDDIUtil.readList( reader, Subscription.class );
  }
}
