/*
 * An IOException carrying a message, so methods that declare IOException can throw it.
 */
package electric.xml.io.schema;

import java.io.IOException;

/**
 * Thrown when a type or schema item cannot be found or built.
 */
public class SchemaException extends IOException
{
  public SchemaException( String message )
    {
    super( message );
    }
}
