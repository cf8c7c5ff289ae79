/*
 * Base of the simple UDDI elements that hold text plus at most one attribute; subclasses supply
 * only the element name and the attribute name. write and read use those two names, so a
 * subclass's names must agree for its output to read back.
 */
package electric.uddi;

import electric.util.array.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * An element holding text and one optional attribute: the xml:lang of names and descriptions,
 * the useType of phones, emails and discovery URLs.
 */
abstract class Text implements ISerializable, IUDDIConstants
{
  /**
   * Package-private so that subclasses and selectors in this package can use the text and
   * attribute directly.
   */
  String text;
  String attribute;

  Text()
  {}

  Text( String text, String attribute )
  {
    this.text      = text;
    this.attribute = attribute;
  }

  abstract String getElementName();

  abstract String getAttributeName();

  public String getText()
  {
    return text;
  }

  /**
   * Equal when of the same class with the same text and attribute.
   */
  public boolean equals( Object obj )
  {
    // The classes must match exactly, so two different subclasses with the same text and attribute
    // are never equal.
    return obj != null && obj.getClass() == getClass() && ArrayUtil.equals( text, ((Text) obj).text )
      && ArrayUtil.equals( attribute, ((Text) obj).attribute );
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter node = writer.writeElement( getElementName() );

    // A null attribute is left out of the element entirely.
    if ( attribute != null )
    {
      node.writeAttribute( getAttributeName(), attribute );
    }

    node.writeString( text );
  }

  public void read( IReader reader ) throws IOException
  {
    // The attribute name comes from the subclass, the same name write used.
    attribute = reader.readAttributeValue( getAttributeName() );
    text      = reader.readString();
  }
}
