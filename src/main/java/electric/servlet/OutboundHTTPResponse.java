/*
 * Buffers a servlet's response and writes it to the channel of the request it answers. Bytes from
 * getOutputStream and getWriter both go into one buffer through write. The first commit, made by
 * flushBuffer or by the buffer passing bufferSize, also fixes the connection header and adds the
 * cookie of a newly created session. After a commit, writes go straight to the channel. sendError
 * and sendRedirect commit a fixed reply and then set closed, so later servlet output is dropped.
 */
package electric.servlet;

import electric.net.channel.IChannel;
import electric.servlet.cookies.Cookies;
import electric.util.encoding.StringEncodings;
import electric.util.http.IHTTPConstants;
import electric.util.mime.MIMEHeaders;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * The response to an InboundHTTPRequest. The body is buffered: when it is flushed the status
 * line and headers are sent first, with a Content-Length of what was buffered unless one was
 * set. A body that outgrows the buffer is sent without a length, and the connection is closed
 * after it.
 */
public final class OutboundHTTPResponse implements HttpServletResponse, IHTTPConstants
{
	private IChannel channel;
	private InboundHTTPRequest request;
	private int status = HttpServletResponse.SC_OK;
	private String message;
	private MIMEHeaders headers = new MIMEHeaders();
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	/**
	 * When the buffer holds more bytes than this, it commits; the default is 16 KB.
	 */
	private int bufferSize = 16 * 1024;
	private boolean committed;
	/**
	 * Set by sendError and sendRedirect, and cleared only by resetStreams.
	 */
	private boolean closed;
	private String characterEncoding;
	private Locale locale = Locale.getDefault();
	private PrintWriter writer;
	private ServletOutputStream output = new ServletOutputStream()
	{
		public void write( int b ) throws IOException
		{
			// A single byte is wrapped in a one-byte array, so every write goes through the same
			// buffering path.
			OutboundHTTPResponse.this.write( new byte[]{ (byte) b }, 0, 1 );
		}

		public void write( byte[] bytes, int offset, int length ) throws IOException
		{
			OutboundHTTPResponse.this.write( bytes, offset, length );
		}
	};

	public OutboundHTTPResponse( IChannel channel, InboundHTTPRequest request )
	{
		this.channel = channel;
		this.request = request;
	}

	public String toString()
	{
		return status + " " + getMessage() + '\n' + headers;
	}

	private String getMessage()
	{
		// A message from the deprecated setStatus wins over the standard one; with neither, the
		// status line ends with an empty text.
		String text = message != null ? message : HTTPError.getStatusMessage( status );
		return text == null ? "" : text;
	}

	/**
	 * @return the Content-Length set or sent, or -1 if the body has no length
	 */
	public int getContentLength()
	{
		return headers.getContentLength();
	}

	/**
	 * discards the body written so far, as when an error page replaces it
	 */
	public void resetStreams()
	{
		buffer.reset();
		writer = null;
		closed = false;
	}

	private void write( byte[] bytes, int offset, int length ) throws IOException
	{
		if( closed )
			return;

		if( committed )
		{
			// After commit, a HEAD response still drops body bytes.
			if( !"HEAD".equals( request.getMethod() ) )
				channel.getOutputStream().write( bytes, offset, length );

			return;
		}

		buffer.write( bytes, offset, length );

		// Example: with 16384, one 20000-byte write makes the buffer 20000 and commits it as
		// incomplete; unless the servlet set a length, the connection is then closed after the
		// body. Exactly 16384 bytes do not commit.
		if( buffer.size() > bufferSize )
			commit( false );
	}

	/**
	 * sends the status line, the headers and the buffered body
	 *
	 * @param complete true if the buffer holds the whole body
	 */
	private void commit( boolean complete ) throws IOException
	{
		committed = true;
		// The unread request body is drained first when the response is complete or the servlet
		// never opened it, so a kept-alive connection is ready for the next request line.
		request.skipUnreadBody( complete );

		// The length comes from the buffer only when it holds the whole body and none was set:
		// "hello" gives Content-Length 5.
		if( complete && getContentLength() == -1 )
			headers.setContentLength( buffer.size() );

		boolean http10 = HTTP_1_0.equals( request.getProtocol() );

		// Without a length, only closing the connection marks the end of the body, so close is
		// forced. HTTP/1.0 clients are told Keep-Alive explicitly, while HTTP/1.1 stays open
		// without it.
		if( !request.isKeepAlive() || getContentLength() == -1 )
			headers.setHeader( CONNECTION, CLOSE );
		else if( http10 )
			headers.setHeader( CONNECTION, KEEP_ALIVE );

		HTTPSession session = request.getCreatedSession();

		if( session != null )
		{
			Cookie cookie = new Cookie( GLUE_SESSION, session.getId() );
			// The root context uses "/" so that the cookie is sent for every path.
			cookie.setPath( request.getContextPath().length() == 0 ? "/" : request.getContextPath() );
			addCookie( cookie );
		}

		OutputStream out = channel.getOutputStream();
		// The version follows the request: HTTP/1.0 for a 1.0 request, otherwise HTTP/1.1.
		out.write( StringEncodings.toProtocolEncoding( (http10 ? HTTP_1_0 : HTTP_1_1) + " " + status + " " + getMessage() ) );
		out.write( EOL );
		headers.writeHeaders( out );
		out.write( EOL );

		if( !"HEAD".equals( request.getMethod() ) )
			buffer.writeTo( out );

		// Clearing the buffer keeps bytes from being sent twice; later writes bypass it because
		// committed is set.
		buffer.reset();
	}

	// ------------------------------------------------------------------------
	// ServletResponse

	public String getCharacterEncoding()
	{
		if( characterEncoding != null )
			return characterEncoding;

		String encoding = headers.getCharacterEncoding();
		return encoding != null ? encoding : DEFAULT_HTTP_CHARSET;
	}

	public String getContentType()
	{
		return headers.getContentType();
	}

	public ServletOutputStream getOutputStream()
	{
		return output;
	}

	public synchronized PrintWriter getWriter() throws IOException
	{
		// The writer is tied to the encoding in force on its first call; only resetStreams drops
		// it.
		if( writer == null )
			writer = new PrintWriter( new OutputStreamWriter( output, getCharacterEncoding() ) );

		return writer;
	}

	public void setCharacterEncoding( String encoding )
	{
		characterEncoding = encoding;
	}

	public void setContentLength( int length )
	{
		headers.setContentLength( length );
	}

	public void setContentType( String type )
	{
		headers.setContentType( type );
	}

	public void setBufferSize( int size )
	{
		bufferSize = size;
	}

	public int getBufferSize()
	{
		return bufferSize;
	}

	/**
	 * sends what is buffered, committing the response if it is not yet
	 */
	public void flushBuffer() throws IOException
	{
		// The PrintWriter holds characters of its own, so they are pushed into the buffer first;
		// otherwise they would miss the commit and the Content-Length.
		if( writer != null )
			writer.flush();

		if( !committed )
			commit( true );

		channel.getOutputStream().flush();
	}

	public void resetBuffer()
	{
		// Bytes already sent cannot be withdrawn, so this also makes sendError and sendRedirect
		// throw after a commit.
		if( committed )
			throw new IllegalStateException( "response already committed" );

		resetStreams();
	}

	public boolean isCommitted()
	{
		return committed;
	}

	public void reset()
	{
		resetBuffer();
		headers.clearHeaders();
		status = HttpServletResponse.SC_OK;
		message = null;
	}

	public void setLocale( Locale locale )
	{
		this.locale = locale;
	}

	public Locale getLocale()
	{
		return locale;
	}

	// ------------------------------------------------------------------------
	// HttpServletResponse

	public void addCookie( Cookie cookie )
	{
		headers.addHeader( SET_COOKIE_0, Cookies.toString( cookie ) );
	}

	public boolean containsHeader( String name )
	{
		return headers.containsHeader( name );
	}

	public String encodeURL( String url )
	{
		return url;
	}

	public String encodeRedirectURL( String url )
	{
		return url;
	}

	/** @deprecated */
	public String encodeUrl( String url )
	{
		return url;
	}

	/** @deprecated */
	public String encodeRedirectUrl( String url )
	{
		return url;
	}

	/**
	 * sends an error page in place of the body; what the servlet writes afterwards is dropped
	 */
	public void sendError( int status, String text ) throws IOException
	{
		resetBuffer();
		setStatus( status );
		setContentType( TEXT_HTML );

		// The page is written straight into the buffer with its length set, then flushed, and
		// closed drops whatever the servlet writes afterwards.
		byte[] page = StringEncodings.toProtocolEncoding( "<html><body><h2>" + status + " " + getMessage() + "</h2>" + (text == null ? "" : text) + "</body></html>" );
		setContentLength( page.length );
		buffer.write( page, 0, page.length );
		flushBuffer();
		closed = true;
	}

	public void sendError( int status ) throws IOException
	{
		sendError( status, null );
	}

	/**
	 * redirects the client to the location, made absolute against this server if it is a path
	 */
	public void sendRedirect( String location ) throws IOException
	{
		resetBuffer();

		if( location.indexOf( "://" ) == -1 )
		{
			if( !location.startsWith( "/" ) )
			{
				String uri = request.getRequestURI();
				location = uri.substring( 0, uri.lastIndexOf( '/' ) + 1 ) + location;
			}

			location = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + location;
		}

		setStatus( HttpServletResponse.SC_FOUND );
		setHeader( "Location", location );
		// An explicit zero length lets commit keep the connection open when the request allows it.
		setContentLength( 0 );
		flushBuffer();
		closed = true;
	}

	public void setDateHeader( String name, long date )
	{
		headers.setDateHeader( name, date );
	}

	public void addDateHeader( String name, long date )
	{
		headers.addDateHeader( name, date );
	}

	public void setHeader( String name, String value )
	{
		headers.setHeader( name, value );
	}

	public void addHeader( String name, String value )
	{
		headers.addHeader( name, value );
	}

	public void setIntHeader( String name, int value )
	{
		headers.setIntHeader( name, value );
	}

	public void addIntHeader( String name, int value )
	{
		headers.addIntHeader( name, value );
	}

	public void setStatus( int status )
	{
		this.status = status;
		// Clearing the message makes the status line use the standard text.
		this.message = null;
	}

	/** @deprecated */
	public void setStatus( int status, String message )
	{
		this.status = status;
		this.message = message;
	}
}
