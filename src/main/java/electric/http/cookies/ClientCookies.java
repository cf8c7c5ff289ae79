/*
 * Keeps a client's cookies as a CookieHolder array in a Context property. addCookie removes any
 * cookie with the same name, path and domain, adds the new one unless it has already expired, and
 * then tells the context's cookie listeners. An expired cookie therefore deletes its match without
 * being stored.
 */
package electric.http.cookies;

import electric.util.Context;
import electric.util.array.ArrayUtil;

import java.util.Enumeration;

/**
 * The cookies of a client, kept in its context: a cookie replaces the one with the same name,
 * path and domain, and an expired one just removes it.
 */
public final class ClientCookies
{
	private static final String COOKIES = "cookieHolders";

	/**
	 * @return the cookies kept in the context, or null if none
	 */
	public static CookieHolder[] getCookieHolders( Context context )
	{
		return (CookieHolder[]) context.getProperty( COOKIES );
	}

	public static void addCookie( Context context, ClientCookie cookie )
	{
		CookieHolder holder = new CookieHolder( cookie );

		// Locking on the context makes the read, change and store of the array one step for
		// threads sharing the context.
		synchronized( context )
		{
			CookieHolder[] holders = getCookieHolders( context );

			if( holders == null )
				holders = new CookieHolder[ 0 ];

			for( int i = 0; i < holders.length; i++ )
			{
				ClientCookie old = holders[ i ].cookie;

				if( old.getName().equals( cookie.getName() ) && equal( old.getPath(), cookie.getPath() ) && equal( old.getDomain(), cookie.getDomain() ) )
					holders = (CookieHolder[]) ArrayUtil.removeElementAt( holders, i-- );
			}

			if( !holder.expired() )
				holders = (CookieHolder[]) ArrayUtil.addElement( holders, holder );

			// A new array is stored each time, so an array returned earlier by getCookieHolders is
			// not changed afterwards.
			context.setProperty( COOKIES, holders );
		}

		// Listeners run outside the lock and are told of every cookie, including an expired one
		// that was not stored.
		for( Enumeration listeners = context.getProperties( "cookieListener" ); listeners.hasMoreElements(); )
			((ICookieListener) listeners.nextElement()).receivedCookie( cookie );
	}

	private static boolean equal( String text1, String text2 )
	{
		return text1 == null ? text2 == null : text1.equals( text2 );
	}

	public static void removeCookieHolders( Context context )
	{
		context.removeProperty( COOKIES );
	}
}
