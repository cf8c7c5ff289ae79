/*
 * Converts byte arrays to base64 text and back, giving xsd:base64Binary the Java class byte[].
 */
package electric.xml.io.simple;

import java.util.Base64;

/**
 * xsd:base64Binary as byte[].
 */
public class Base64Type extends SimpleType
{
  protected Class findJavaClass()
    {
    return byte[].class;
    }

  public String toString( Object value )
    {
    return Base64.getEncoder().encodeToString( (byte[])value );
    }

  public Object valueOf( String text )
    {
    // The text is trimmed and decoded with the MIME decoder, so surrounding whitespace and line
    // breaks inside the text are accepted.
    return Base64.getMimeDecoder().decode( text.trim() );
    }
}
