/*
 * Parses one HTTP request from a socket channel and presents it to a servlet through
 * HttpServletRequest. The constructor consumes the request line and headers, which leaves the
 * channel at the first byte of the body. The body stream is made lazily by getInputStream, and
 * getReader and the form-parameter parser both go through it, so all three share one stream.
 * setPaths and setUser are package-level setters for the servlet mapping and the authenticated
 * user; until setPaths runs, the context-based methods return null or an empty path.
 * OutboundHTTPResponse calls skipUnreadBody and getCreatedSession when it commits.
 */
package electric.servlet;

import electric.net.socket.SocketChannel;
import electric.security.IRealm;
import electric.servlet.cookies.Cookies;
import electric.util.array.ArrayUtil;
import electric.util.encoding.StringEncodings;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.io.ChunkedInputStream;
import electric.util.io.Streams;
import electric.util.mime.MIMEHeaders;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * An HTTP request read from a socket channel: the request line and headers are read when it is
 * made, the body is read by the servlet through getInputStream, getReader or the parameters.
 */
public final class InboundHTTPRequest implements HttpServletRequest, IHTTPConstants
{
	private SocketChannel channel;
	private String method;
	private String requestURI;
	private String queryString;
	private String protocol;
	private MIMEHeaders headers = new MIMEHeaders();
	private String characterEncoding;
	private Hashtable attributes = new Hashtable();
	/**
	 * Null until first asked for, then built once from the query string and, for a form POST, the
	 * body.
	 */
	private Hashtable parameters;
	private Cookie[] cookies;
	private ServletInputStream input;
	private BufferedReader reader;
	/**
	 * Set once the 100 Continue interim status has been written, so it goes out at most once per
	 * request.
	 */
	private boolean continued;

	private HTTPContext context;
	private String servletPath;
	private String pathInfo;
	private HTTPSession session;
	/**
	 * True only when getSession made a new session instead of finding the one named by the cookie;
	 * getCreatedSession and isRequestedSessionIdValid depend on it.
	 */
	private boolean sessionCreated;
	private Principal user;
	private IRealm realm;
	private String authType;

	/**
	 * reads the request line and headers from the channel
	 *
	 * @exception java.io.EOFException if the channel ends before a request line
	 */
	public InboundHTTPRequest( SocketChannel channel ) throws IOException
	{
		this.channel = channel;
		InputStream in = channel.getInputStream();
		String line;

		// empty lines before the request line are allowed
		do
		{
			line = Streams.readLine( in, StringEncodings.getProtocolEncoding() );

			// A null line means the peer closed the connection before any request arrived, and an
			// EOFException lets a caller tell that from a malformed line.
			if( line == null )
				throw new java.io.EOFException( "connection closed" );
		}
		while( line.trim().length() == 0 );

		// Runs of spaces separate the fields, so "GET  /a   HTTP/1.1" gives three parts; a line
		// holding only a method fails the check below.
		String[] parts = line.trim().split( " +" );

		if( parts.length < 2 )
			throw new IOException( "illegal HTTP request line: " + line );

		method = parts[ 0 ];
		// A line with no protocol field, such as "GET /a", is treated as HTTP/1.0.
		protocol = parts.length > 2 ? parts[ 2 ] : HTTP_1_0;
		String uri = parts[ 1 ];

		// an absolute uri, as sent to proxies, keeps only its path
		int scheme = uri.indexOf( "://" );

		if( scheme != -1 )
		{
			int slash = uri.indexOf( '/', scheme + 3 );
			uri = slash == -1 ? "/" : uri.substring( slash );
		}

		// Only the first '?' splits: "/a?x=1?y" gives the URI "/a" and the query "x=1?y", and a
		// bare trailing '?' gives an empty query instead of null.
		int question = uri.indexOf( '?' );
		requestURI = question == -1 ? uri : uri.substring( 0, question );
		queryString = question == -1 ? null : uri.substring( question + 1 );

		// Reads header lines up to the blank line, which leaves the stream at the start of the
		// body.
		headers.readHeaders( in );
	}

	public String toString()
	{
		return method + " " + requestURI + (queryString == null ? "" : "?" + queryString) + " " + protocol + '\n' + headers;
	}

	/**
	 * true when the connection may stay open after the response: HTTP/1.1 unless the client says
	 * Close, HTTP/1.0 only if it says Keep-Alive
	 */
	public boolean isKeepAlive()
	{
		return HTTPUtil.isKeepAlive( headers.getHeader( CONNECTION ), protocol );
	}

	void setPaths( HTTPContext context, String servletPath, String pathInfo )
	{
		this.context = context;
		this.servletPath = servletPath;
		this.pathInfo = pathInfo;
	}

	void setUser( Principal user, IRealm realm, String authType )
	{
		this.user = user;
		this.realm = realm;
		this.authType = authType;
	}

	/**
	 * @return the session this request created, whose cookie the response must send, or null
	 */
	HTTPSession getCreatedSession()
	{
		// Null when the session came from the request's cookie, because the client already holds
		// that id.
		return sessionCreated ? session : null;
	}

	// ------------------------------------------------------------------------
	// HttpServletRequest

	public String getAuthType()
	{
		return authType;
	}

	public Cookie[] getCookies()
	{
		// Parsed once, from every Cookie header in header order, and cached.
		if( cookies == null )
		{
			cookies = new Cookie[ 0 ];

			for( Enumeration values = headers.getHeaders( COOKIE ); values.hasMoreElements(); )
			{
				Cookie[] more = Cookies.getCookies( (String) values.nextElement() );

				if( more != null )
					cookies = (Cookie[]) ArrayUtil.addElements( cookies, more );
			}
		}

		// The cached empty array stops headers from being parsed again, while callers still get
		// null when no cookie was sent.
		return cookies.length == 0 ? null : cookies;
	}

	public long getDateHeader( String name )
	{
		return headers.getDateHeader( name );
	}

	public String getHeader( String name )
	{
		return headers.getHeader( name );
	}

	public Enumeration getHeaders( String name )
	{
		return headers.getHeaders( name );
	}

	public Enumeration getHeaderNames()
	{
		return headers.getHeaderNames();
	}

	public int getIntHeader( String name )
	{
		return headers.getIntHeader( name );
	}

	public String getMethod()
	{
		return method;
	}

	public String getPathInfo()
	{
		return pathInfo;
	}

	public String getPathTranslated()
	{
		// Null unless both a path info and a context are set; otherwise the context maps the path
		// info to a real path.
		return pathInfo == null || context == null ? null : context.getRealPath( pathInfo );
	}

	public String getContextPath()
	{
		return context == null ? "" : context.getPath();
	}

	public String getQueryString()
	{
		return queryString;
	}

	public String getRemoteUser()
	{
		return user == null ? null : user.getName();
	}

	public boolean isUserInRole( String role )
	{
		// The realm is asked only when a user is set, with the role wrapped in a one-element
		// array.
		return user != null && realm.isUserInRole( user.getName(), new String[]{ role } );
	}

	public Principal getUserPrincipal()
	{
		return user;
	}

	public String getRequestedSessionId()
	{
		// The session id comes only from the GLUE_SESSION cookie; no URL carries it.
		Cookie cookie = Cookies.getCookie( getCookies(), GLUE_SESSION );
		return cookie == null ? null : cookie.getValue();
	}

	public String getRequestURI()
	{
		return requestURI;
	}

	public StringBuffer getRequestURL()
	{
		return new StringBuffer( getScheme() ).append( "://" ).append( getServerName() ).append( ':' ).append( getServerPort() ).append( requestURI );
	}

	public String getServletPath()
	{
		return servletPath;
	}

	public HttpSession getSession( boolean create )
	{
		// The lookup runs once, and later calls return the cached session even when create is
		// true. Without a context there are no sessions, so the result is always null.
		if( session == null && context != null )
		{
			// A missing or unknown cookie id yields null here, and only then is a new session
			// made, if create is true.
			session = context.getSession( getRequestedSessionId() );

			if( session == null && create )
			{
				session = context.newSession();
				sessionCreated = true;
			}
		}

		return session;
	}

	public HttpSession getSession()
	{
		return getSession( true );
	}

	public boolean isRequestedSessionIdValid()
	{
		// getSession(false) can itself load and cache the session named by the cookie. The result
		// is true only when that lookup found one, not when this request created it.
		return getSession( false ) != null && !sessionCreated;
	}

	public boolean isRequestedSessionIdFromCookie()
	{
		// True whenever a session cookie was sent, even if its id names no live session.
		return getRequestedSessionId() != null;
	}

	public boolean isRequestedSessionIdFromURL()
	{
		return false;
	}

	/** @deprecated */
	public boolean isRequestedSessionIdFromUrl()
	{
		return false;
	}

	// ------------------------------------------------------------------------
	// ServletRequest

	public Object getAttribute( String name )
	{
		return attributes.get( name );
	}

	public Enumeration getAttributeNames()
	{
		return attributes.keys();
	}

	public String getCharacterEncoding()
	{
		// An explicit setCharacterEncoding wins over the charset of Content-Type. It has to come
		// before getReader, which builds its reader once.
		return characterEncoding != null ? characterEncoding : headers.getCharacterEncoding();
	}

	public void setCharacterEncoding( String encoding )
	{
		characterEncoding = encoding;
	}

	public int getContentLength()
	{
		return headers.getContentLength();
	}

	public String getContentType()
	{
		return headers.getContentType();
	}

	/**
	 * the body: Content-Length bytes, or the chunks of a chunked body. A client that expects
	 * "100-continue" is told to go on when the body is first asked for.
	 */
	public synchronized ServletInputStream getInputStream() throws IOException
	{
		if( input == null )
		{
			// The interim status is sent only when the servlet first asks for the body, so a
			// waiting client sends its body only when it is wanted.
			if( !continued && CONTINUE_EXPECTATION.equalsIgnoreCase( headers.getHeader( EXPECT ) ) )
			{
				continued = true;
				channel.getOutputStream().write( CONTINUATION_STATUS );
				channel.getOutputStream().flush();
			}

			String encoding = headers.getHeader( TRANSFER_ENCODING );
			// A chunked Transfer-Encoding takes precedence over Content-Length. Otherwise the body
			// is bounded by the length, and a missing length (-1) is clamped to 0, so the body is
			// empty and the next request is left unread.
			InputStream body = encoding != null && encoding.toLowerCase().startsWith( CHUNKED )
				? new ChunkedInputStream( channel.getInputStream() )
				: new LimitedInputStream( channel.getInputStream(), Math.max( getContentLength(), 0 ) );
			// The same instance is returned on every later call, so the reader and the parameter
			// parser read from it too.
			input = new BodyInputStream( body );
		}

		return input;
	}

	/**
	 * reads what is left of the body, so that the next request on a kept-alive connection starts
	 * at its request line. Before the response is complete, a body that the servlet opened is
	 * left to it.
	 */
	void skipUnreadBody( boolean complete ) throws IOException
	{
		// While the response is incomplete, as when commit(false) runs because output outgrew the
		// buffer, draining would take bytes the servlet has yet to read. If the servlet never
		// opened the body, or the response is complete, the rest is dropped: for example, 9 of 10
		// bytes after the servlet read one.
		if( input != null && !complete )
			return;

		byte[] buffer = new byte[ 8192 ];

		// Opening the body here sends the 100 Continue status if the client expected one and it
		// has not gone yet. Reading then runs until the limited or chunked stream reports its end.
		for( InputStream body = getInputStream(); body.read( buffer ) != -1; )
			;
	}

	public String getParameter( String name )
	{
		String[] values = getParameterValues( name );
		// Returns the first value; query-string values come before form values because
		// getParameters adds them in that order.
		return values == null ? null : values[ 0 ];
	}

	public Enumeration getParameterNames()
	{
		return getParameters().keys();
	}

	public String[] getParameterValues( String name )
	{
		return (String[]) getParameters().get( name );
	}

	public Map getParameterMap()
	{
		return getParameters();
	}

	/**
	 * the parameters of the query string, then those of a form posted in the body
	 */
	private synchronized Hashtable getParameters()
	{
		if( parameters == null )
		{
			parameters = new Hashtable();

			// An IOException while reading is caught, which keeps the parameters added before it.
			try
			{
				if( queryString != null )
					HTTPUtil.addParameters( parameters, queryString );

				String type = getContentType();

				// Only a POST whose type starts with the form type, compared case-insensitively,
				// so a "; charset" suffix passes, has its body read. The whole body is read
				// through getInputStream, leaving that stream at its end for the servlet, and it
				// is decoded with the protocol encoding instead of the request's character
				// encoding.
				if( POST.equals( method ) && type != null && type.toLowerCase().startsWith( FORM_URLENCODED ) )
					HTTPUtil.addParameters( parameters, StringEncodings.fromProtocolEncoding( Streams.readFully( getInputStream() ) ) );
			}
			catch( IOException e )
			{
			}
		}

		return parameters;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public String getScheme()
	{
		return isSecure() ? HTTPS_PROTOCOL : HTTP_PROTOCOL;
	}

	/**
	 * the host of the Host header, or the address the request came in on
	 */
	public String getServerName()
	{
		String host = headers.getHeader( HOST );

		// With no Host header, the host of the local address the request came in on is used.
		if( host == null )
			return channel.getLocalXURL().getHost();

		int colon = host.lastIndexOf( ':' );
		// Example: "h:8080" gives "h"; "[::1]" ends with ']' and is kept whole; "[::1]:8080" gives
		// "[::1]", because the last colon is the one before the port.
		return colon == -1 || host.endsWith( "]" ) ? host : host.substring( 0, colon );
	}

	public int getServerPort()
	{
		String host = headers.getHeader( HOST );
		int colon = host == null ? -1 : host.lastIndexOf( ':' );

		// A Host without a port gives the scheme's default, 80 or DEFAULT_HTTPS_PORT, and no Host
		// at all gives the real local port. "h:8080" gives 8080, and a non-numeric port throws
		// NumberFormatException.
		if( colon == -1 || host.endsWith( "]" ) )
			return host == null ? getLocalPort() : isSecure() ? DEFAULT_HTTPS_PORT : 80;

		return Integer.parseInt( host.substring( colon + 1 ).trim() );
	}

	public synchronized BufferedReader getReader() throws IOException
	{
		if( reader == null )
		{
			String encoding = getCharacterEncoding();
			// Without a charset, DEFAULT_HTTP_CHARSET is used. The reader is built once, so a
			// later setCharacterEncoding does not change it.
			reader = new BufferedReader( new InputStreamReader( getInputStream(), encoding == null ? DEFAULT_HTTP_CHARSET : encoding ) );
		}

		return reader;
	}

	public String getRemoteAddr()
	{
		return channel.getRemoteXURL().getHost();
	}

	public String getRemoteHost()
	{
		return getRemoteAddr();
	}

	public void setAttribute( String name, Object value )
	{
		// A null value removes the attribute instead of storing null.
		if( value == null )
			attributes.remove( name );
		else
			attributes.put( name, value );
	}

	public void removeAttribute( String name )
	{
		attributes.remove( name );
	}

	public Locale getLocale()
	{
		// Never empty, because getLocales falls back to the default locale.
		return (Locale) getLocales().nextElement();
	}

	/**
	 * the locales of Accept-Language in the order given, or the default locale
	 */
	public Enumeration getLocales()
	{
		Vector locales = new Vector();
		String languages = headers.getHeader( ACCEPT_LANGUAGE );

		if( languages != null )
		{
			// Example: "en-US;q=0.8, fr, *" gives Locale("en","US") and then Locale("fr","").
			// Quality values are dropped, "*" and empty ranges are skipped, and the order stays as
			// given instead of being sorted by weight.
			String[] ranges = languages.split( "," );

			for( int i = 0; i < ranges.length; i++ )
			{
				String[] tags = ranges[ i ].split( ";" )[ 0 ].trim().split( "-" );

				if( tags[ 0 ].length() > 0 && !tags[ 0 ].equals( "*" ) )
					locales.addElement( new Locale( tags[ 0 ], tags.length > 1 ? tags[ 1 ] : "" ) );
			}
		}

		if( locales.isEmpty() )
			locales.addElement( Locale.getDefault() );

		return locales.elements();
	}

	public boolean isSecure()
	{
		// Only a local XURL protocol of "ssl" counts as secure; this decides the scheme and the
		// default port.
		return "ssl".equals( channel.getLocalXURL().getProtocol() );
	}

	public RequestDispatcher getRequestDispatcher( String path )
	{
		if( context == null )
			return null;

		// A relative path is resolved against the directory of servletPath plus pathInfo: with
		// "/echo" and "/x", "y" becomes "/echo/y".
		if( !path.startsWith( "/" ) )
		{
			String current = servletPath + (pathInfo == null ? "" : pathInfo);
			path = current.substring( 0, current.lastIndexOf( '/' ) + 1 ) + path;
		}

		return context.getRequestDispatcher( path );
	}

	/** @deprecated */
	public String getRealPath( String path )
	{
		return context == null ? null : context.getRealPath( path );
	}

	public int getRemotePort()
	{
		return channel.getRemoteXURL().getPort();
	}

	public String getLocalName()
	{
		return getLocalAddr();
	}

	public String getLocalAddr()
	{
		return channel.getLocalXURL().getHost();
	}

	public int getLocalPort()
	{
		return channel.getLocalXURL().getPort();
	}

	// ------------------------------------------------------------------------
	// body streams

	/**
	 * ends after a fixed number of bytes
	 */
	private static final class LimitedInputStream extends InputStream
	{
		private InputStream input;
		private int remaining;

		LimitedInputStream( InputStream input, int length )
		{
			this.input = input;
			this.remaining = length;
		}

		public int read() throws IOException
		{
			// Returns -1 once the count is used up, even if the channel holds more, so body reads
			// stop before the next request's first byte.
			if( remaining <= 0 )
				return -1;

			int b = input.read();

			if( b != -1 )
				remaining--;

			return b;
		}

		public int read( byte[] buffer, int offset, int length ) throws IOException
		{
			if( remaining <= 0 )
				return -1;

			// Never asks for more than remains; a count of -1 leaves remaining unchanged.
			int count = input.read( buffer, offset, Math.min( length, remaining ) );

			if( count > 0 )
				remaining -= count;

			return count;
		}

		public int available() throws IOException
		{
			return Math.min( remaining, input.available() );
		}
	}

	/**
	 * Adapts the limited or chunked body stream to ServletInputStream by delegating every read.
	 */
	private static final class BodyInputStream extends ServletInputStream
	{
		private InputStream input;

		BodyInputStream( InputStream input )
		{
			this.input = input;
		}

		public int read() throws IOException
		{
			return input.read();
		}

		public int read( byte[] buffer, int offset, int length ) throws IOException
		{
			return input.read( buffer, offset, length );
		}

		public int available() throws IOException
		{
			return input.available();
		}
	}
}
