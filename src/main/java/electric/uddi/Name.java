/*
 * Specialises Text as a name element whose optional attribute is xml:lang, and adds list reading,
 * list writing and the length rule.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A name, with an optional language (xml:lang).
 */
public class Name extends Text
{
  public Name()
  {}

  public Name( String text )
  {
    super( text, null );
  }

  public Name( String text, String language )
  {
    super( text, language );
  }

  String getElementName()
  {
    return "name";
  }

  String getAttributeName()
  {
    return "xml:lang";
  }

  public String getLanguage()
  {
    return attribute;
  }

  public boolean hasLanguage()
  {
    return attribute != null;
  }

  public static void writeList( IWriter writer, Name[] names ) throws IOException
  {
    // No wrapper element is written, so the names sit directly inside the caller's element, which
    // is where readList looks for them.
    UDDIUtil.writeList( writer, names );
  }

  /**
   * Reads the name children of the element.
   */
  public static Name[] readList( IReader reader )
  {
    return (Name[]) UDDIUtil.readList( reader.getReaders( "name" ), Name.class );
  }

  /**
   * Throws E_nameTooLong for a name of more than 255 characters.
   */
  public static void validate( Name[] names ) throws UDDIException
  {
    for ( int i = 0; i < names.length; i++ )
    {
      // Null text passes; a 255-character name is accepted, while a 256-character one fails with
      // the offending text.
      if ( names[i].text != null && names[i].text.length() > 255 )
      {
        throw new UDDIException( 10020, names[i].text );
      }
    }
  }
}
