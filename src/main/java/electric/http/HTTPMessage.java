/*
 * Sends one outbound HTTP request and returns the inbound response with its headers read. It
 * retries after some I/O failures and resends the request after 401 challenges. send() first adds
 * stored cookies and preemptive authorization headers. It then loops: obtain a channel (pooled,
 * new socket, plain proxy, or HTTPS CONNECT tunnel), write the request, read the response headers,
 * store cookies, and decide whether authentication needs another pass. Channels are shared by all
 * instances through a static pool and in-use list, and auth sessions are shared per context under
 * "authSessionState", guarded by locking the context.
 */
package electric.http;

import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.http.authentication.BasicAuthSession;
import electric.http.authentication.ClientAuthenticationException;
import electric.http.authentication.DigestAuthSession;
import electric.http.authentication.IAuthSession;
import electric.http.cookies.ClientCookie;
import electric.http.cookies.ClientCookies;
import electric.http.cookies.CookieHolder;
import electric.net.channel.ChannelPool;
import electric.net.channel.ChannelsInUse;
import electric.net.event.NetEvent;
import electric.net.event.NetLog;
import electric.net.socket.SocketChannel;
import electric.net.socket.SocketFactories;
import electric.security.Login;
import electric.security.credentials.PasswordCredentials;
import electric.util.Context;
import electric.util.XURL;
import electric.util.http.AuthHeaderData;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.list.LinkedList;
import electric.util.log.Log;
import electric.util.string.Base64;
import electric.util.string.Strings;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public final
class HTTPMessage implements IHTTPConstants, IGLUELoggingConstants, IGLUEContextConstants
{
	/**
	 * Maps a host XURL to a Hashtable from request URI to realm name; filled by addRealmName and
	 * searched by prefix in realmForURI.
	 */
	private static final Hashtable	realmCache = new Hashtable();
	/**
	 * Shared by every message; a channel is stored under the proxy address for a tcp host reached
	 * via proxy, otherwise under the host.
	 */
	private static final ChannelPool		channelPool = new ChannelPool();
	private static final ChannelsInUse	channelsInUse = new ChannelsInUse();
	
	/**
	 * A 401 is checked before the count is raised, so four 401 responses are answered and the
	 * fifth throws SecurityException.
	 */
	private static final int			authTryLimit = 4;
	
	private OutboundHTTPRequest request;
	private InboundHTTPResponse response;
	private XURL endpoint;
	private XURL host;
	/**
	 * Compared with failures in send; each clearChannel on a missing or fresh channel adds one
	 * failure.
	 */
	private int maxTries;
	private Context context;
	private XURL proxy;
	private int triedAuthentication;
	private int failures;
	private SocketChannel socketChannel;
	private NetEvent previousEvent;
	private boolean smartConnections;
	private IAuthSession authSession;
	/**
	 * Optional; when set it replaces the channel timeout for this exchange, and previousTimeout
	 * restores it before the channel is pooled.
	 */
	private Integer socketReadTimeout;
	private int previousTimeout;
	private long totalBytesWritten;
	private long initialBytesRead;
	
	public
	HTTPMessage( OutboundHTTPRequest request, XURL endpoint, int maxTries, Context context )
	{
		this.request = request;
		this.endpoint = endpoint;
		this.maxTries = maxTries;
		this.context = context;
		
		// The TCP form of the endpoint is what sockets, pool keys and the realm cache use.
		host = HTTPUtil.getTCPXURL( endpoint );		
		// Defaults to false when the property is absent or not a true value.
		smartConnections = Strings.getBoolean( (String) Context.getProperty( context, "smartConnections" ), false );
		socketReadTimeout = (Integer) context.getProperty( "clientSocketReadTimeout" );
	}
	
	public XURL getHost()
	{
		return host;
	}
	
	public InboundHTTPResponse send() throws IOException, SecurityException
	{
		// When an earlier network failure is logged for this endpoint and it reports no retry,
		// that failure is rethrown without connecting.
		previousEvent = NetLog.getEvent( endpoint );
		if ( smartConnections && (previousEvent != null) && !previousEvent.retry() )
		{
			previousEvent.rethrow();
		}
		
		proxy = getProxy( context );
		
		// Cookies and preemptive headers are added once; they stay on the request across every
		// resend in the loop.
		writeCookies();		
		preAuthenticate();

		while ( true )
		{
			try
			{
				if ( Log.isLogging( HTTP_EVENT ) )
				{
					Log.log( HTTP_EVENT, "outbound request to "+host+'\n'+request+'\n' );
				}

				obtainChannel();
				writeRequest();
				readResponseHeaders();
				readCookies( request.getRequestURI() );
				// A false result means no authentication retry, so a logged failure for this
				// endpoint is cleared and the response is returned with its channel still open for
				// the body.
				if ( !postAuthenticate() )
				{
					if ( previousEvent != null )
					{
						NetLog.removeEvents( endpoint );
					}

					return response;
				}
				// The challenge body is left unread, so this channel is closed rather than pooled.
				socketChannel.setKeepAlive( false );
				// A null response makes the finally block release the channel, and the loop
				// resends with the headers added by authenticateRealm.
				response = null;
			}
			catch ( ConnectException e )
			{
				// Connection, timeout (InterruptedIOException), routing and name failures are not
				// retried; they are recorded and propagated at once.
				logAndRethrow( e );
			}
			catch ( InterruptedIOException e )
			{
				logAndRethrow( e );
			}
			catch ( NoRouteToHostException e )
			{
				logAndRethrow( e );
			}
			catch ( UnknownHostException e )
			{
				logAndRethrow( e );
			}
			catch ( IOException e )
			{
				// Other I/O errors are retried while failures stays below maxTries and the body
				// can be replayed; with maxTries 2, two failures on fresh channels throw on the
				// second.
				clearChannel();
				if ( (failures >= maxTries) || !request.canResendSource() )
				{
					logAndRethrow( e );
				}
			}
			finally
			{
				// After a failure clearChannel has already nulled the channel, so this only fires
				// after an authentication retry.
				if ( (socketChannel != null) && (response == null) )
				{
					releaseChannel();
				}
			}
		}
	}
	
	public static XURL
	getProxy( Context context )
	{
		// The context's proxy host wins over the application context's; the port falls back to
		// DEFAULT_PROXY_PORT and a null result means a direct connection.
		String proxyHost = context.getStringProperty( "httpProxyHost" );
		if ( proxyHost != null )
		{
			int proxyPort = context.getIntProperty( "httpProxyPort", DEFAULT_PROXY_PORT );
			return new XURL( "tcp", proxyHost, proxyPort, null, null );
		}
		proxyHost = Context.application().getStringProperty( "httpProxyHost" );
		if ( proxyHost != null )
		{
			int proxyPort = Context.application().getIntProperty( "httpProxyPort", DEFAULT_PROXY_PORT );
			return new XURL( "tcp", proxyHost, proxyPort, null, null );
		}
		return null;
	}	
	
	private void
	logAndRethrow( IOException e ) throws IOException
	{
		clearChannel();
		// A repeat of the same failure updates the existing event instead of logging a duplicate.
		if ( (previousEvent != null) && previousEvent.matches( endpoint, e ) )
		{
			previousEvent.reoccurred();
		}
		else
		{
			NetLog.addEvent( new NetEvent( endpoint, e ) );
		}
		throw e;
	}
	
	private void writeRequest() throws IOException
	{
		// The channel counter is cumulative across pooled reuse, so it is sampled first; 1200
		// before and 1750 after gives 550 for this request.
		long totalBytesWritten = socketChannel.getBytesWritten();
		request.setChannel( socketChannel );
		// Clearing the flag makes the header go out again on each resend over a new channel.
		request.setFlushedHeader( false );
		request.flushHeader();
		request.writeSource();
		request.flush();
		this.totalBytesWritten = socketChannel.getBytesWritten() - totalBytesWritten;
	}
	
	private void
	readResponseHeaders() throws IOException
	{
		// Snapshot so getBytesRead counts only this response on a reused channel.
		initialBytesRead = socketChannel.getBytesRead();
		response = new InboundHTTPResponse( this );
		response.readHeaders();
		// Both sides must allow keep-alive; this flag decides in releaseChannel whether the
		// channel is pooled or closed.
		socketChannel.setKeepAlive( request.isKeepAlive() && response.isKeepAlive() );
	}
	
	/**
		Returns the number of bytes sent by this client for the last request
	*/
	public long
	getBytesWritten()
	{
		return totalBytesWritten;
	}
	
	/**
		Returns the total number of bytes read from the server for the current
		HTTP response
	*/
	public long
	getBytesRead()
	{
		// Needs a live channel; after releaseChannel closes a channel this field is null.
		return socketChannel.getBytesRead() - initialBytesRead;
	}	
	
	private void
	writeCookies()
	{
		CookieHolder[] cookieHolders = ClientCookies.getCookieHolders( context );
		if ( cookieHolders == null )
		{
			return;
		}
		
		for( int i=0; i<cookieHolders.length; i++ )
		{
			String path = cookieHolders[ i ].cookie.getPath();
			// A cookie with no path matches every URI; otherwise the request URI must start with
			// the path.
			if ( (path != null) && !request.getRequestURI().startsWith( path ) )
			{
				continue;
			}

			if ( cookieHolders[ i ].expired() )
			{
				continue;
			}

			request.addCookie( cookieHolders[ i ].cookie );
		}
	}
	
	private void
	readCookies( String requestURI )
	{
		// Cookies land in the context's store, so later messages sharing this context send them.
		ClientCookie[] cookies = response.getCookies( requestURI );
		if ( cookies == null )
		{
			return;
		}
		
		for( int i=0; i<cookies.length; i++ )
		{
			ClientCookies.addCookie( context, cookies[ i ] );
		}
	}

	/**
		Returns the ChannelPool that caches kept-alive outbound channels.
	*/
	public static ChannelPool
	getChannelPool()
	{
		return channelPool;
	}
	
	/**	 
		Returns a list of the SocketChannel objects currently in use.
	*/
	public static LinkedList
	getChannels()
	{
		return channelsInUse.getChannels();
	}
	
	/**
		Sets the maximum number of channels cached by the channel pool.
	*/
	public static void
	setMaxCacheSize( int size )
	{
		channelPool.setMaxCacheSize( size );
	}

	private static SocketChannel
	getChannel( XURL endPoint, XURL localAddress ) throws IOException
	{
		// A pooled channel is reused with keep-alive reset to false, so it is pooled again only if
		// readResponseHeaders re-enables it.
		SocketChannel socketChannel = (SocketChannel) channelPool.get( endPoint );
		if ( socketChannel != null )
		{
			socketChannel.setKeepAlive( false );
			return socketChannel;
		}
		Socket socket = null;
		if ( localAddress == null )
		{
			socket = SocketFactories.createSocket( endPoint );
		}
		else
		{
			socket = SocketFactories.createSocket( endPoint, localAddress );
		}
		// Disables Nagle's algorithm so small request writes are sent without delay.
		socket.setTcpNoDelay( true );
		socketChannel = new SocketChannel( socket , endPoint.getProtocol() );
		// Only new sockets are added here; pooled ones were added when created and remain listed.
		channelsInUse.add( socketChannel );
		return socketChannel;
	}

	public void
	releaseChannel() throws IOException
	{
		// The pool key chosen here matches the lookup in obtainChannel, so a later message finds
		// this channel.
		if ( socketChannel.getKeepAlive() )
		{
			if ( socketReadTimeout != null )
			{
				socketChannel.setTimeout( previousTimeout );
			}
			// Marks the channel as reused, so a failure on it later does not count toward failures
			// in clearChannel.
			socketChannel.setKeptAlive( true );
			socketChannel.setState( 2 );
			if ( (proxy != null) && host.getProtocol().equalsIgnoreCase( "tcp" ) )
			{
				channelPool.put( proxy, socketChannel );
			}
			else
			{
				channelPool.put( host, socketChannel );
			}
		}
		else
		{
			channelsInUse.remove( socketChannel );
			socketChannel.close();
			socketChannel = null;
		}
	}
	
	public SocketChannel getChannel()
	{
		return socketChannel;
	}

	private void
	obtainChannel() throws IOException
	{
		if ( proxy == null )
		{
			socketChannel = getChannel( host, getLocalXURL() );
		}
		else
		{
			// A tcp host is logged as plain HTTP and sent through the proxy directly; any other
			// protocol needs a CONNECT tunnel.
			if ( host.getProtocol().equalsIgnoreCase( "tcp" ) )
			{
				socketChannel = getHTTPProxyChannel();
			}
			else
			{
				socketChannel = getHTTPSProxyChannel();
			}
		}
		
		if ( socketReadTimeout != null )
		{
			// Saved so releaseChannel can restore the pooled channel's own timeout.
			previousTimeout = socketChannel.getTimeout();
			socketChannel.setTimeout( socketReadTimeout );
		}
		
		socketChannel.setState( 0 );
	}

	private SocketChannel
	getHTTPProxyChannel() throws IOException
	{
		if ( Log.isLogging( HTTP_EVENT ) )
		{
			Log.log( HTTP_EVENT, "route HTTP request via proxy at "+proxy );
		}

		String requestURI = request.getRequestURI();
		String prefix = "http://"+host.getHost()+":"+host.getPort();
		if ( !requestURI.startsWith( prefix ) )
		{
			request.setRequestURI( prefix+requestURI );
		}
		return getChannel( proxy, getLocalXURL() );	
	}

	/**
		A local address to send requests from can be specified
		using the localAddress context property.  If none specified
		null is returned.
	*/
	private XURL
	getLocalXURL() throws MalformedURLException
	{
		Object localAddress = null;
		XURL localXURL = null;
		
		localAddress = context.getProperty( "localAddress" );
		if ( localAddress instanceof String )
		{
			if ( XURL.hasProtocol( (String) localAddress ) )
			{
				localXURL = new XURL( (String) localAddress );
			}	
			else
			{
				localXURL = new XURL( "tcp://"+localAddress );			
			}
		}
		else if ( localAddress instanceof XURL )
		{
			localXURL = (XURL) localAddress;
		}
		
		return localXURL;
	}

	private SocketChannel
	getHTTPSProxyChannel() throws IOException
	{
		if ( Log.isLogging( HTTP_EVENT ) )
		{
			Log.log( HTTP_EVENT, "route HTTPS request via proxy at "+proxy );
		}
		
		// Tunnels are pooled under the host, so a reused one skips the CONNECT exchange.
		SocketChannel socketChannel = (SocketChannel) channelPool.get( host );
		if ( socketChannel != null )
		{
			socketChannel.setKeepAlive( false );
			return socketChannel;
		}

		Socket proxySocket = SocketFactories.createSocket( proxy );
		proxySocket.setTcpNoDelay( true );
		socketChannel = new SocketChannel( proxySocket, "http" );

		OutboundHTTPRequest connectRequest = new OutboundHTTPRequest();
		connectRequest.setMethod( "CONNECT" );
		connectRequest.setVersion( "HTTP/1.1" );
		// The CONNECT target is host:port, with proxy credentials sent as Basic base64 of
		// user:password.
		connectRequest.setRequestURI( host.getHost()+":"+host.getPort() );
		
		PasswordCredentials proxyCredentials = getProxyCredentials( context );
		if ( proxyCredentials != null )
		{
			String value = Base64.toBase64( (proxyCredentials.user+":"+proxyCredentials.password).getBytes() );
			connectRequest.addHeader( "Proxy-Authorization", "Basic "+value );
		}		
		
		connectRequest.setChannel( socketChannel );
		connectRequest.flush();
		
		InboundHTTPResponse connectResponse = new InboundHTTPResponse( connectRequest );
		connectResponse.readHeaders();
		
		int status = connectResponse.getStatus();
		// A failed tunnel throws IOException, which send treats as a retryable failure counted
		// against maxTries.
		if ( status == SC_PROXY_AUTHENTICATION_REQUIRED )
		{
			socketChannel.close();
			throw new IOException( "failed proxy authentication" );
		}
		else if ( status != SC_OK )
		{
			socketChannel.close();
			throw new IOException( "could not create HTTPS tunnel, HTTP status code "+status );
		}

		// The host's socket is layered over the proxy socket; only this layered channel is tracked
		// in channelsInUse.
		Socket secureSocket = SocketFactories.createSocket( proxySocket, host );
		socketChannel = new SocketChannel( secureSocket, host.getProtocol() );
		channelsInUse.add( socketChannel );
		return socketChannel;
	}

	/**
		Something bad happened, just cleanup and forget about it
	*/
	private void
	clearChannel()
	{
		// A failure on a reused kept-alive channel does not raise failures, so that attempt is
		// retried free; errors from close are ignored.
		if ( socketChannel == null )
		{
			failures++;
		}
		else 
		{
			if ( !socketChannel.getKeptAlive() )
			{
				failures++;
			}
			try
			{
				socketChannel.close();
			}
			catch ( Exception e )
			{};
			channelsInUse.remove( socketChannel );
			socketChannel = null;
		}
	}
	
	public static IAuthSession
	createAuthSession( String method )
	{
		// Matching is case-insensitive; any other scheme gives null, and a null method throws on
		// trim.
		if ( "Basic".equalsIgnoreCase( method.trim() ) )
		{
			return new BasicAuthSession();
		}
		else if ( "Digest".equalsIgnoreCase( method.trim() ) )
		{
			return new DigestAuthSession();
		}
		
		return null;
	}	

	public static IAuthSession
	createAuthSessionFromHeader( String header )
	{
		// The scheme is the first token split on space or '='; "Digest realm=x" yields "Digest",
		// and an empty header throws NoSuchElementException.
		StringTokenizer tokens = new StringTokenizer( header, " =" );
		String method = tokens.nextToken();
		return createAuthSession( method.trim() );
	}	
	
	public void
	proxyAuthenticate( PasswordCredentials proxyCredentials )
	{
		// Added to the request itself for a plain proxy; tunnels send credentials on the CONNECT
		// request.
		String value = Base64.toBase64( (proxyCredentials.user+":"+proxyCredentials.password).getBytes() );
		request.addHeader( "Proxy-Authorization", "Basic "+value );
	}

	private void
	preAuthenticate()
	{
		if ( proxy != null )
		{
			PasswordCredentials proxyCredentials = getProxyCredentials( context );
			if ( proxyCredentials != null )
			{
				proxyAuthenticate( proxyCredentials );
			}
		}

		String preemptiveMethod = context.getStringProperty( "authMethod" );
		// Read once without a lock to skip locking when no authentication applies.
		authSession = (IAuthSession) context.getProperty( "authSessionState" );
		
		if ( preemptiveMethod != null || authSession != null )
		{
			// The property is reread under the context lock so concurrent messages sharing a
			// context create a single session.
			synchronized ( context )
			{
				authSession = (IAuthSession) context.getProperty( "authSessionState" );
				if ( authSession == null )
				{
					authSession = createAuthSessionFromHeader( preemptiveMethod );
					context.setProperty( "authSessionState", authSession );
					
					// Credentials come from the context's authUser, otherwise from Login for the
					// realm cached for this URI.
					PasswordCredentials credentials = findCredentials();
					authSession.setCredentials( credentials );
				}
			}

			authSession.preAuthenticate( host, request );
		}
	}

	private boolean
	postAuthenticate() throws SecurityException
	{
		// A true result tells send to resend the request.
		int httpStatusCode = response.getStatus();

		if ( httpStatusCode == SC_PROXY_AUTHENTICATION_REQUIRED )
		{
			clearChannel();
			// A 407 is never retried here.
			throw new SecurityException( "proxy authorization refused" );
		}
		else if ( httpStatusCode == SC_UNAUTHORIZED )
		{
			if ( triedAuthentication >= authTryLimit )
			{
				clearChannel();
				throw new SecurityException( "authorization refused" );
			}
			triedAuthentication++;
		}
		else
		{
			// Any status other than 401 or 407 resets the counter and ends the loop.
			triedAuthentication = 0;
			return false;
		}

		Enumeration headers = response.getHeaders( "WWW-Authenticate" );

		boolean success = false;

		if ( headers.hasMoreElements() )
		{
			while ( headers.hasMoreElements() )
			{
				String challenge = (String) headers.nextElement();
				// Every challenge is tried, and one success is enough.
				success |= authenticateRealm( challenge );
			}
		}
		
		if ( !success )
		{
			// With no usable challenge the counter jumps to the limit, so the request is resent
			// once and the next 401 throws.
			triedAuthentication = authTryLimit;
		}

		return true;
	}

	private boolean
	authenticateRealm( String challenge ) throws SecurityException
	{
		// Ok, see if there is one already for this context		
		synchronized ( context )
		{
			authSession = (IAuthSession) context.getProperty( "authSessionState" );
			if ( authSession == null )
			{
				// The first challenge with a supported scheme decides the session type for the
				// whole context.
				authSession = createAuthSessionFromHeader( challenge );
				if ( authSession == null )
				{
					return false;
				}				
				context.setProperty( "authSessionState", authSession );				
			}
		}
		AuthHeaderData authHeader = authSession.parseAuthHeader( challenge );

		/*
			Mark this URI as a member of this realm, so we
			can later do preemptive authentication for the
			URIs in this realm
		*/
		addRealmName( host, request.getRequestURI(), authHeader.realmName );

		// Existing credentials are kept; the realm just recorded for this URI lets the Login
		// lookup succeed on the first challenge.
		if ( authSession.getCredentials() == null )
		{
			PasswordCredentials credentials = findCredentials();
			if ( credentials != null )
			{
				authSession.setCredentials( credentials );
			}
		}

		try
		{
			return authSession.authenticateRealm( host, request, authHeader );
		}
		catch ( SecurityException e )
		{
			// Rewrapped so the caller receives the 401 response with the error.
			throw new ClientAuthenticationException( e.getMessage(), response );
		}
	}
	
	private String
	realmForURI( XURL host, String requestURI )
	{
		Hashtable realmTable = (Hashtable) realmCache.get( host );
		if ( realmTable == null )
		{
			return null;
		}
		
		Enumeration keys = realmTable.keys();
		while ( keys.hasMoreElements() )
		{
			String realmURI = (String) keys.nextElement();
			// The first prefix in Hashtable order wins, not the longest.
			if ( requestURI.startsWith( realmURI ) )
			{
				return (String) realmTable.get( realmURI );
			}
		}
		
		return null;
	}
	
	private PasswordCredentials findCredentials()
	{
		PasswordCredentials credentials = getCredentials( context );

		if ( credentials == null )
		{
			String realmName = realmForURI( host, request.getRequestURI() );
			if ( realmName != null )
			{
				credentials = Login.getCredentials( realmName );
			}
		}
		return credentials;
	}
	
	/**
	 * Synchronized on the class; a repeated URI for the same host overwrites its realm.
	 */
	public synchronized static void
	addRealmName( XURL host, String requestURI, String realmName )
	{
		Hashtable realmTable = (Hashtable) realmCache.get( host );
		if ( realmTable == null )
		{
			realmCache.put( host, realmTable = new Hashtable() );
		}
		realmTable.put( requestURI, realmName );
	}
	
	public static PasswordCredentials
	getCredentials( Context context )
	{
		String user = context.getStringProperty( "authUser" );
		if ( user != null )
		{
			// The password may be null when only authUser is set.
			String password = context.getStringProperty( "authPassword" );
			return new PasswordCredentials( user, password );		
		}
		return null;
	}	

	public static PasswordCredentials
	getProxyCredentials( Context context )
	{
		// Same precedence as getProxy: context first, then the application context.
		String proxyUser = context.getStringProperty( "httpProxyUser" );
		if ( proxyUser != null )
		{
			String proxyPassword = context.getStringProperty( "httpProxyPassword" );
			return new PasswordCredentials( proxyUser, proxyPassword );		
		}
		proxyUser = Context.application().getStringProperty( "httpProxyUser" );
		if ( proxyUser != null )
		{
			String proxyPassword = Context.application().getStringProperty( "httpProxyPassword" );
			return new PasswordCredentials( proxyUser, proxyPassword );		
		}
		return null;
	}
}
