/*
 * A Name written under the element name description. The static helpers write an array of them as
 * sibling elements under the given writer and read back every description child of an element, as
 * Binding does for its descriptions.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A description, with an optional language (xml:lang).
 */
public final class Description extends Name
{
  public Description()
  {}

  public Description( String text )
  {
    super( text );
  }

  public Description( String text, String language )
  {
    super( text, language );
  }

  String getElementName()
  {
    return "description";
  }

  public static void writeList( IWriter writer, Description[] descriptions ) throws IOException
  {
    UDDIUtil.writeList( writer, descriptions );
  }

  /**
   * Reads the description children of the element.
   */
  public static Description[] readList( IReader reader )
  {
    return (Description[]) UDDIUtil.readList( reader.getReaders( "description" ), Description.class );
  }
}
