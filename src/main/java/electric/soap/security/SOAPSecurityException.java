/*
 * A security failure carrying only a message, built through SOAPException's message constructor.
 */
package electric.soap.security;

import electric.soap.SOAPException;

/**
 * A WS-Security failure, reported as a Server fault.
 */
public class SOAPSecurityException extends SOAPException
{
	public SOAPSecurityException( String message )
	{
		super( message );
	}
}
