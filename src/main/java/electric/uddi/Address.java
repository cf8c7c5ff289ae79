/*
 * Holds a contact's postal address and maps it to and from an address element. The three optional
 * values become attributes, written only when set, and the lines become addressLine children
 * through UDDIUtil.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A postal address of a contact: its lines, with an optional useType, sortCode and tModelKey.
 */
public final class Address implements ISerializable, IUDDIConstants
{
  private String   useType;
  private String   sortCode;
  private String   tModelKey;
  /**
   * Starts as an empty array, so an address built with the no-argument constructor still writes
   * with no lines rather than failing.
   */
  private String[] lines = new String[0];

  public Address()
  {}

  public Address( String[] lines )
  {
    this.lines = lines;
  }

  public String[] getLines()
  {
    return lines;
  }

  public String getUseType()
  {
    return useType;
  }

  public void setUseType( String useType )
  {
    this.useType = useType;
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter address = writer.writeElement( "address" );
    String[] names = { "useType", "sortCode", "tModelKey" };
    String[] values = { useType, sortCode, tModelKey };

    // Names and values are paired by index, and a null value is skipped instead of being written
    // as an attribute.
    for ( int i = 0; i < names.length; i++ )
    {
      if ( values[i] != null )
      {
        address.writeAttribute( names[i], values[i] );
      }
    }

    UDDIUtil.writeStrings( address, "addressLine", lines );
  }

  public void read( IReader reader ) throws IOException
  {
    useType   = reader.readAttributeValue( "useType" );
    sortCode  = reader.readAttributeValue( "sortCode" );
    tModelKey = reader.readAttributeValue( "tModelKey" );
    lines     = UDDIUtil.readStrings( reader, "addressLine" );
  }
}
