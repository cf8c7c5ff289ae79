/*
 * A SchemaException, and therefore an IOException, that carries only a message.
 */
package electric.xml.io.schema;

/**
 * Thrown when a schema describes an array in another encoding style than the one expected.
 */
public class EncodingMismatchException extends SchemaException
{
  public EncodingMismatchException( String message )
    {
    super( message );
    }
}
