/*
 * Holds a client cookie and tells whether it has expired.
 */
package electric.http.cookies;

/**
 * Holds a cookie a client keeps.
 */
public final class CookieHolder
{
	public final ClientCookie cookie;

	public CookieHolder( ClientCookie cookie )
	{
		this.cookie = cookie;
	}

	public boolean expired()
	{
		// Session cookies, with -1, never expire here.
		return cookie.getExpires() != -1 && System.currentTimeMillis() >= cookie.getExpires();
	}
}
