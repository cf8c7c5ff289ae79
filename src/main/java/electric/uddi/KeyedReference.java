/*
 * Holds a tModelKey, an optional keyName and a keyValue, and writes or reads them as the
 * attributes of one keyedReference element. equals compares all three fields for exact identity,
 * while matches ignores the key name when matching for searches.
 */
package electric.uddi;

import electric.util.array.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A keyed reference: a value, with an optional key name, in the taxonomy or identifier system of
 * a tModel.
 */
public class KeyedReference implements ISerializable, IUDDIConstants
{
  protected String name;
  protected String value;
  protected String tModelKey;

  public KeyedReference()
  {}

  public KeyedReference( String name, String value )
  {
    this.name  = name;
    this.value = value;
  }

  public KeyedReference( String name, String value, String tModelKey )
  {
    this( name, value );
    this.tModelKey = tModelKey;
  }

  public String getName()
  {
    return name;
  }

  public String getValue()
  {
    return value;
  }

  public String getTModelKey()
  {
    return tModelKey;
  }

  /**
   * Equal to a keyed reference with the same name, value and tModel key.
   */
  public boolean equals( Object obj )
  {
    // Any subclass passes, so an Identifier can equal a plain KeyedReference with the same fields.
    if ( !(obj instanceof KeyedReference) )
    {
      return false;
    }

    KeyedReference target = (KeyedReference) obj;
    return ArrayUtil.equals( name, target.name ) && ArrayUtil.equals( value, target.value )
      && ArrayUtil.equals( tModelKey, target.tModelKey );
  }

  /**
   * Returns whether one of the references has this tModel key and value; as in UDDI searches, the
   * key name is not compared.
   */
  public boolean matches( KeyedReference[] references )
  {
    for ( int i = 0; i < references.length; i++ )
    {
      // For example, a reference with tModel T, value "1" and name "a" matches one with T, "1" and
      // name "b", but not one with T and "2".
      if ( ArrayUtil.equals( tModelKey, references[i].tModelKey ) && ArrayUtil.equals( value, references[i].value ) )
      {
        return true;
      }
    }

    return false;
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter reference = writer.writeElement( "keyedReference" );

    // Absent optional attributes are left out rather than written empty, while keyValue is always
    // written.
    if ( tModelKey != null )
    {
      reference.writeAttribute( "tModelKey", tModelKey );
    }

    if ( name != null )
    {
      reference.writeAttribute( "keyName", name );
    }

    reference.writeAttribute( "keyValue", value );
  }

  public void read( IReader reader ) throws IOException
  {
    tModelKey = reader.readAttributeValue( "tModelKey" );
    name      = reader.readAttributeValue( "keyName" );
    value     = reader.readAttributeValue( "keyValue" );
  }
}
