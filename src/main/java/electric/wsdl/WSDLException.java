/*
 * Reports WSDL parse and build failures with a message text only, with no wrapped cause.
 */
package electric.wsdl;

/**
 * Thrown when a WSDL document cannot be read or built.
 */
public class WSDLException extends Exception
 {
	public WSDLException( String message )
	 {
		super( message );
	 }
 }
