/*
 * Holds the bindings a bindingDetail carries, written as that element's children through
 * UDDIUtil.writeList and read back as Binding objects. FindBindings returns one holding its
 * selected bindings, and the list starts empty rather than null.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The bindingDetail of get_bindingDetail, find_binding and save_binding.
 */
public final class Bindings implements ISerializable, IUDDIConstants
{
  public Binding[] list = new Binding[0];

  public Bindings()
  {}

  public Bindings( Binding[] list )
  {
    this.list = list;
  }

  public void write( IWriter writer ) throws IOException
  {
    UDDIUtil.writeList( writer.writeElement( "bindingDetail" ), list );
  }

  public void read( IReader reader ) throws IOException
  {
    list = (Binding[]) UDDIUtil.readList( reader, Binding.class );
  }
}
