/*
 * Writes a whole response body, from a byte array or from a stream of known length. Each method
 * sets Content-Length first and skips the body for a HEAD request, so the headers match what a GET
 * would send.
 */
package electric.servlet.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes a whole response body with its length; the body is left out for a HEAD request.
 */
public final class HTTPServletUtil
{
	public static void writeContent( HttpServletRequest request, HttpServletResponse response, byte[] content )
		throws IOException
	{
		response.setContentLength( content.length );

		if( !"HEAD".equals( request.getMethod() ) )
			response.getOutputStream().write( content );
	}

	public static void writeContent( HttpServletRequest request, HttpServletResponse response, InputStream input, int length )
		throws IOException
	{
		response.setContentLength( length );

		if( "HEAD".equals( request.getMethod() ) )
			return;

		OutputStream output = response.getOutputStream();
		// The body is copied in chunks of at most 8192 bytes and never more than what remains, so
		// bytes past length are left unread in the input. For example, a length of 10000 is copied
		// as 8192 and then 1808 bytes.
		byte[] buffer = new byte[ 8192 ];

		for( int remaining = length; remaining > 0; )
		{
			int count = input.read( buffer, 0, Math.min( buffer.length, remaining ) );

			// The stream ended before length bytes were read. The Content-Length header has
			// already been set by this point, and the input stream is not closed here.
			if( count == -1 )
				throw new IOException( "content ended " + remaining + " bytes early" );

			output.write( buffer, 0, count );
			remaining -= count;
		}
	}
}
