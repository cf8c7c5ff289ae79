/*
 * Reads an HTTP response from a channel. readHeaders must run first, because the status and
 * headers it fills decide everything else. The status decides whether there is a body, and
 * Transfer-Encoding or Content-Length decide how it is framed. getInputStream builds the body
 * stream once and caches it. close drains that stream and releases the channel through the
 * HTTPMessage.
 */
package electric.http;

import electric.http.cookies.ClientCookie;
import electric.net.channel.IChannel;
import electric.util.XURL;
import electric.util.array.ArrayUtil;
import electric.util.encoding.StringEncodings;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.io.ChunkedInputStream;
import electric.util.io.Streams;
import electric.util.mime.MIMEHeaders;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * The response to an OutboundHTTPRequest, read from its channel: the status line and headers by
 * readHeaders, the body through getInputStream or getBytes. Closing it hands a kept-alive
 * channel back to the pool.
 */
public final class InboundHTTPResponse implements IHTTPConstants
{
	/**
	 * Held only when built from an HTTPMessage. close nulls it, which makes later calls to close
	 * return at once.
	 */
	private HTTPMessage message;
	private IChannel channel;
	private XURL host;
	private String version;
	private int status;
	private String statusMessage;
	private MIMEHeaders headers = new MIMEHeaders();
	/**
	 * Created lazily by getInputStream and reused afterwards, so every reader shares one position
	 * in the body.
	 */
	private InputStream body;

	public InboundHTTPResponse( HTTPMessage message )
	{
		this.message = message;
		this.channel = message.getChannel();
		this.host = message.getHost();
	}

	public InboundHTTPResponse( OutboundHTTPRequest request )
	{
		// This constructor leaves message and host null, so close returns without releasing
		// anything and getHost returns null.
		this.channel = request.getChannel();
	}

	public String toString()
	{
		return version + " " + status + " " + statusMessage + '\n' + headers;
	}

	/**
	 * reads the status line and the headers, passing over any "100 Continue" responses
	 */
	public void readHeaders() throws IOException
	{
		InputStream input = channel.getInputStream();

		do
		{
			String line = Streams.readLine( input, StringEncodings.getProtocolEncoding() );

			if( line == null )
				throw new EOFException( "connection closed before response" );

			line = line.trim();

			if( line.length() == 0 )
				continue;

			int space1 = line.indexOf( ' ' );
			int space2 = line.indexOf( ' ', space1 + 1 );

			if( space1 == -1 )
				throw new IOException( "illegal HTTP status line: " + line );

			version = line.substring( 0, space1 );
			// For "HTTP/1.1 200 OK", space1 is 8 and space2 is 12, giving version "HTTP/1.1",
			// status 200 and message "OK". For "HTTP/1.1 200", space2 is -1, so the message is
			// empty. A status code that is not a number throws NumberFormatException.
			status = Integer.parseInt( space2 == -1 ? line.substring( space1 + 1 ) : line.substring( space1 + 1, space2 ) );
			statusMessage = space2 == -1 ? "" : line.substring( space2 + 1 );
			// Clearing first drops any headers of a 100 Continue response read earlier, so only
			// the final response's headers remain.
			headers.clearHeaders();
			headers.readHeaders( input );
		}
		while( status == SC_CONTINUE || version == null );
	}

	/**
	 * true if the connection can carry another request: the server agrees to keep it open, and
	 * the end of the body does not depend on the connection closing
	 */
	public boolean isKeepAlive()
	{
		// Without Content-Length or chunking, a body ends only when the connection closes, so the
		// connection cannot be reused.
		return HTTPUtil.isKeepAlive( headers.getHeader( CONNECTION ), version ) && (!hasBody() || isChunked() || getContentLength() != -1);
	}

	private boolean hasBody()
	{
		// 1xx, 204 and 304 responses carry no body, whatever their headers say.
		return status >= 200 && status != 204 && status != 304;
	}

	private boolean isChunked()
	{
		String encoding = headers.getHeader( TRANSFER_ENCODING );
		return encoding != null && encoding.toLowerCase().startsWith( CHUNKED );
	}

	public int getStatus()
	{
		return status;
	}

	public String getMessage()
	{
		return statusMessage;
	}

	/**
	 * @return true for a 2xx status
	 */
	public boolean isOK()
	{
		return status / 100 == 2;
	}

	public XURL getHost()
	{
		return host;
	}

	public String getHeader( String name )
	{
		return headers.getHeader( name );
	}

	public Enumeration getHeaders( String name )
	{
		return headers.getHeaders( name );
	}

	public String getContentType()
	{
		return headers.getContentType();
	}

	public int getContentLength()
	{
		return headers.getContentLength();
	}

	/**
	 * @param requestURI the uri of the request, whose directory is the path of cookies that name
	 * none
	 * @return the cookies set by the response, or null if none
	 */
	public ClientCookie[] getCookies( String requestURI )
	{
		// Cookies that name no path get the directory of the URI, up to and including its last
		// slash. For example, "/a/b/c" gives "/a/b/", and a URI without a slash gives "".
		String path = requestURI == null ? "/" : requestURI.substring( 0, requestURI.lastIndexOf( '/' ) + 1 );
		ClientCookie[] cookies = new ClientCookie[ 0 ];

		for( Enumeration values = headers.getHeaders( SET_COOKIE_0 ); values.hasMoreElements(); )
			cookies = (ClientCookie[]) ArrayUtil.addElement( cookies, new ClientCookie( (String) values.nextElement(), path ) );

		for( Enumeration values = headers.getHeaders( SET_COOKIE_1 ); values.hasMoreElements(); )
			cookies = (ClientCookie[]) ArrayUtil.addElement( cookies, new ClientCookie( (String) values.nextElement(), path ) );

		// Both Set-Cookie and Set-Cookie2 headers are collected, and an empty result is turned
		// into null.
		return cookies.length == 0 ? null : cookies;
	}

	/**
	 * the body: Content-Length bytes, the chunks of a chunked body, or all until the connection
	 * closes
	 */
	public synchronized InputStream getInputStream() throws IOException
	{
		if( body == null )
		{
			InputStream input = channel.getInputStream();

			if( !hasBody() )
				body = new ByteArrayInputStream( new byte[ 0 ] );
			else if( isChunked() )
				body = new ChunkedInputStream( input );
			else if( getContentLength() != -1 )
				body = new ByteArrayInputStream( Streams.readFully( input, getContentLength() ) );
			else
				body = input;
		}

		return body;
	}

	public byte[] getBytes() throws IOException
	{
		return Streams.readFully( getInputStream() );
	}

	/**
	 * reads what is left of the body and releases the channel to the pool, or closes it
	 */
	public void close() throws IOException
	{
		if( message == null )
			return;

		// When the body is the raw stream, it is not drained here, because it ends only at
		// connection close. Every other body is read to its end so the next response starts at the
		// right place.
		if( channel.getInputStream() != getInputStream() )
			Streams.readFully( getInputStream() );

		HTTPMessage released = message;
		// message is cleared before releasing, so a second close, even one made during the
		// release, does nothing.
		message = null;
		released.releaseChannel();
	}
}
