/*
 * Carries only a message; XMLSignatureProcessor wraps other exceptions in it.
 */
package electric.soap.security.signature.xml;

/**
 * A signature that cannot be made or checked.
 */
public class XMLSignatureException extends Exception
{
	public XMLSignatureException( String message )
	{
		super( message );
	}
}
