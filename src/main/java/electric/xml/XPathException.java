/*
 * Unchecked exception that carries only a detail message.
 */
package electric.xml;

public final class XPathException extends RuntimeException
{           
    public XPathException( String detailMessage )
    {
        super( detailMessage );
    }
}
