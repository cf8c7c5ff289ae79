/*
 * Represents a category reference as a KeyedReference subclass. Lists of categories are written
 * under a categoryBag element.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * Category is used for categorizing and describing UDDI entries.
 */

public final class Category extends KeyedReference implements IUDDIConstants
{
  public Category()
  {}

  public Category( String name, String value )
  {
    super( name, value );
  }

  public Category( String name, String value, String tModelKey )
  {
    super( name, value, tModelKey );
  }

  public String toString()
  {
    // For new Category("n", "v", "k") this gives "Category( name: n, value: v, tModelKey: k )".
    return new StringBuffer().append( "Category( name:" )
                             .append( " " )
                             .append( name )
                             .append( ", value:" )
                             .append( " " )
                             .append( value )
                             .append( ", tModelKey:" )
                             .append( " " )
                             .append( tModelKey ).append( " )" ).toString();
  }

  public boolean equals( Object obj )
  {
    // The instanceof check runs first, so an object of another KeyedReference subclass is never
    // equal, even with the same fields.
    return obj instanceof Category && super.equals( obj );
  }

  public static void writeList( IWriter writer, Category[] categories ) throws IOException
  {
    UDDIUtil.writeList( writer, "categoryBag", categories );
  }

  /**
   * Reads from the reader it is given and does not look up a categoryBag child itself, while
   * writeList does create that element.
   */
  public static Category[] readList( IReader reader )
  {
    return (Category[]) UDDIUtil.readList( reader, categoryClass != null ? categoryClass : (categoryClass = loadClass( "electric.uddi.Category" ) ) );
  }

  static Class categoryClass;

  /**
   * Class lookups fail with NoClassDefFoundError rather than the checked ClassNotFoundException.
   */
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
