/*
 * Wraps the response given to an included servlet so that whatever it does to status, headers,
 * content length, content type and cookies is dropped. Output, and every method not overridden
 * here, still goes through to the including response.
 */
package electric.servlet.dispatcher;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The response an included servlet writes to: its body goes to the including response, while
 * changes to status and headers are ignored.
 */
public class DispatcherResponse extends HttpServletResponseWrapper
{
	public DispatcherResponse( HttpServletResponse response )
	{
		super( response );
	}

	/**
	 * Both status setters do nothing, so the including servlet's status stands.
	 */
	public void setStatus( int status )
	{
	}

	public void setStatus( int status, String message )
	{
	}

	public void setHeader( String name, String value )
	{
	}

	public void addHeader( String name, String value )
	{
	}

	public void setIntHeader( String name, int value )
	{
	}

	public void setDateHeader( String name, long date )
	{
	}

	/**
	 * The length is dropped because the included output is only part of the including body.
	 */
	public void setContentLength( int length )
	{
	}

	public void setContentType( String type )
	{
	}

	public void addCookie( Cookie cookie )
	{
	}
}
