/*
 * Holds a list of BusinessInfo summaries and a flag that says whether the list was cut short. It
 * maps both to a businessList element, whose businessInfos child holds the entries.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.array.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A structure that contains a list of registered business overview information.
 */

public final class BusinessInfos implements ISerializable, IUDDIConstants
{
  public BusinessInfo[] list = new BusinessInfo[0];
  public boolean        truncated;
  
  public BusinessInfos()
  {}
  
  public BusinessInfos( BusinessInfo[] list, boolean truncated )
  {
    this.list      = list;
    this.truncated = truncated;
  }

  public boolean isTruncated()
  {
    return truncated;
  }

  /**
   * Adds information about a business to this BusinessList
   */

  public void addBusiness( BusinessInfo businessInfo )
  {
    list = (BusinessInfo[]) ArrayUtil.addElement( list, businessInfo );
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter listWriter = writer.writeElement( "businessList" );

    // The attribute is written only when the flag is set, so a false flag leaves no attribute at
    // all.
    if( truncated )
      listWriter.writeAttribute( "truncated", "true" );

    UDDIUtil.writeList( listWriter, "businessInfos", list );
  }

  public void read( IReader reader ) throws IOException
  {
    // Any value other than exactly "true", including a missing attribute, leaves truncated false,
    // which matches what write emits.
    truncated = "true".equals( reader.readAttributeValue( "truncated" ) );
    list = (BusinessInfo[]) UDDIUtil.readList( reader.getReader( "businessInfos" ), businessInfoClass != null ? businessInfoClass : (businessInfoClass = loadClass( "electric.uddi.BusinessInfo" ) ) );
  }

  static Class businessInfoClass;
  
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
