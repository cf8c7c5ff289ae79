/*
 * Serializes a list of assertions as an assertionStatusReport, writing each one as an
 * assertionStatusItem so that its completion status is included. Reading goes back through
 * UDDIUtil.readList, where Assertion.read restores each side's flag from that status.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The assertions about the businesses of a publisher, each with its completion status.
 */
public final class AssertionStatusReport implements ISerializable, IUDDIConstants
{
  public Assertion[] list = new Assertion[0];

  public AssertionStatusReport()
  {}

  public AssertionStatusReport( Assertion[] list )
  {
    this.list = list;
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter report = writer.writeElement( "assertionStatusReport" );

    for ( int i = 0; i < list.length; i++ )
    {
      list[i].write( report, "assertionStatusItem" );
    }
  }

  public void read( IReader reader ) throws IOException
  {
    list = (Assertion[]) UDDIUtil.readList( reader, Assertion.class );
  }
}
