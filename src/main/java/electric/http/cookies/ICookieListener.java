/*
 * Receives each cookie a client gets, from the context's "cookieListener" properties.
 */
package electric.http.cookies;

/**
 * Told of each cookie a client receives; added to a ProxyContext.
 */
public interface ICookieListener
{
	void receivedCookie( ClientCookie cookie );
}
