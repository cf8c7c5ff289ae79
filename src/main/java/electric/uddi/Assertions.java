/*
 * Wraps one publisher's assertions in a publisherAssertions element, written and read as a list
 * through UDDIUtil. Unlike AssertionStatusReport, each child is written as a publisherAssertion
 * with no completion status.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The publisherAssertions of a publisher.
 */
public final class Assertions implements ISerializable, IUDDIConstants
{
  public Assertion[] list = new Assertion[0];

  public Assertions()
  {}

  public Assertions( Assertion[] list )
  {
    this.list = list;
  }

  public void write( IWriter writer ) throws IOException
  {
    UDDIUtil.writeList( writer.writeElement( "publisherAssertions" ), list );
  }

  public void read( IReader reader ) throws IOException
  {
    list = (Assertion[]) UDDIUtil.readList( reader, Assertion.class );
  }
}
