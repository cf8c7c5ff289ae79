/*
 * Gives static access to the properties of the calling thread's Context. Every method goes through
 * Context.thread(), so each thread sees its own values.
 */
package electric.glue.context;

import electric.util.Context;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Static access to the context of the current thread, Context.thread(). A servlet server keeps
 * the HTTP request and response of the call it serves there.
 */
public class ThreadContext
{
	public static HttpServletRequest getHttpRequest()
	{
		// Reads the request stored under "httpRequest"; the caller's thread must be the one
		// serving the call for this to be the right request.
		return (HttpServletRequest)Context.thread().getProperty( "httpRequest" );
	}

	public static HttpServletResponse getHttpResponse()
	{
		return (HttpServletResponse)Context.thread().getProperty( "httpResponse" );
	}

	public static String getStringProperty( String name )
	{
		return Context.thread().getStringProperty( name );
	}

	public static void setProperty( String name, Object value )
	{
		Context.thread().setProperty( name, value );
	}

	public static Object removeProperty( String name )
	{
		return Context.thread().removeProperty( name );
	}

	/**
	 * Delegates to Context.removeProperties, which returns the removed values for the name as an
	 * Enumeration.
	 */
	public static Enumeration removeProperties( String name )
	{
		return Context.thread().removeProperties( name );
	}
}
