/*
 * Converts between java.util.Date and xsd:dateTime text through a single XSDDateFormat that every
 * DateType instance shares. Text that the format cannot parse raises a SchemaException that names
 * the text.
 */
package electric.xml.io.simple;

import electric.util.time.XSDDateFormat;
import electric.xml.io.schema.SchemaException;

import java.util.Date;

/**
 * xsd:dateTime as java.util.Date, e.g. "2003-02-01T10:20:30.000Z".
 */
public class DateType extends SimpleType
{
  /**
   * Static, so all instances and all threads use this one formatter.
   */
  private static final XSDDateFormat format = new XSDDateFormat();

  public String toString( Object value )
    {
    return format.format( (Date)value );
    }

  public Object valueOf( String text ) throws SchemaException
    {
    Date date = format.parse( text );
    // A null from parse is how failure shows here, and it becomes a SchemaException that carries
    // the text.
    if ( date == null )
      throw new SchemaException( "not a dateTime: " + text );

    return date;
    }
}
