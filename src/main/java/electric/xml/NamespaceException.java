/*
 * A checked exception for an undeclared namespace prefix, carrying only a message.
 */
package electric.xml;

/**
 * Thrown when a prefix is used that no xmlns attribute in scope declares.
 */
public final class NamespaceException extends Exception
{
    public NamespaceException( String detailMessage )
    {
        super( detailMessage );
    }
}
