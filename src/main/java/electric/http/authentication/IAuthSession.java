/*
 * The client side of one HTTP authentication scheme. It holds the credentials, parses
 * WWW-Authenticate challenges, answers them on a request, and can authenticate a request before
 * any challenge.
 */
package electric.http.authentication;

import electric.http.OutboundHTTPRequest;
import electric.security.credentials.PasswordCredentials;
import electric.util.XURL;
import electric.util.http.AuthHeaderData;

/**
 * The client side of one HTTP authentication scheme: answers challenges, and authenticates
 * later requests before they are challenged.
 */
public interface IAuthSession
{
	PasswordCredentials getCredentials();

	void setCredentials( PasswordCredentials credentials );

	/**
	 * parses the value of a WWW-Authenticate header
	 */
	AuthHeaderData parseAuthHeader( String headerValue );

	/**
	 * answers a challenge by setting the Authorization header of the request
	 *
	 * @return true if the request was authenticated for the challenge
	 */
	boolean authenticateRealm( XURL host, OutboundHTTPRequest request, AuthHeaderData challenge ) throws SecurityException;

	/**
	 * authenticates the request before any challenge, when the session can
	 */
	void preAuthenticate( XURL host, OutboundHTTPRequest request );
}
