/*
 * Thrown when a client cannot answer an authentication challenge, carrying the challenging
 * response; it is unchecked, because SecurityException is a runtime exception.
 */
package electric.http.authentication;

import electric.http.InboundHTTPResponse;

/**
 * Thrown when a client cannot answer an authentication challenge; it carries the response that
 * challenged.
 */
public class ClientAuthenticationException extends SecurityException
{
	private InboundHTTPResponse response;

	public ClientAuthenticationException( String message, InboundHTTPResponse response )
	{
		super( message );
		this.response = response;
	}

	public InboundHTTPResponse getResponse()
	{
		return response;
	}
}
