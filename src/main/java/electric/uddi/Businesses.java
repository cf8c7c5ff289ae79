/*
 * Holds full Business records and writes each one directly under a single businessDetail element,
 * with no wrapper element around the list.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.array.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

public class Businesses implements ISerializable, IUDDIConstants
{
  public Business[]        list = new Business[0];
  public boolean           truncated;

  public Businesses()
  {}  
      
  public Businesses( Business[] list )
  {
    this.list = list;
  }

  public void addBusiness( Business business  )
  {
    list = (Business[]) ArrayUtil.addElement( list, business );
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter businessDetail = writer.writeElement( "businessDetail" );
    
    for ( int i = 0; i < list.length; i++ )
    {
      // With full true and brief false, each business writes complete service details, plus
      // authorizedName and operator when they are set.
      list[i].write( businessDetail, true, false );
    }
  }

  public void read( IReader reader ) throws IOException
  {
    truncated = "true".equals( reader.readAttributeValue( "truncated" ) );
    // Passes this reader itself rather than a child reader, which matches write placing entries
    // straight under businessDetail.
    list = (Business[]) UDDIUtil.readList( reader, businessClass != null ? businessClass : (businessClass = loadClass( "electric.uddi.Business" ) ) );
  }

  static Class businessClass;
  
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
