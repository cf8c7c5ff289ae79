/*
 * Runs one web application inside the servlet engine. service strips the context path from the
 * uri, decodes the rest and maps it through ServletMapper to a servlet config. It then checks the
 * path guards against the shared default realm and runs the servlet directly or behind its filter
 * chain. Configs are kept in insertion order for shutdown and sorted by load-on-startup for
 * startup. The auth method, realm name, nonce table and random generator are static and shared by
 * every context, while sessions, attributes and guards belong to one context.
 */
package electric.servlet;

import electric.glue.IGLUELoggingConstants;
import electric.security.ICredentials;
import electric.security.IGuard;
import electric.security.IRealm;
import electric.security.Realms;
import electric.security.basic.BasicPrincipal;
import electric.security.credentials.DigestCredentials;
import electric.security.credentials.PasswordCredentials;
import electric.security.guards.path.IPathGuards;
import electric.servlet.dispatcher.ServletRequestDispatcher;
import electric.servlet.filters.FilterMapper;
import electric.servlet.filters.ServletFilterChain;
import electric.servlet.filters.ServletFilterConfig;
import electric.servlet.httpget.HTTPGetServlet;
import electric.util.array.ArrayUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.comparators.IComparator;
import electric.util.http.AuthHeaderData;
import electric.util.http.IHTTPConstants;
import electric.util.log.Log;
import electric.util.mime.MIMETypes;
import electric.util.sorting.BubbleSort;
import electric.util.string.Base64;
import electric.util.string.Strings;
import electric.webserver.WebServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * A web application hosted by the servlet engine: its servlets and their mappings, filters,
 * listeners, attributes, sessions and path guards, and the directory its files are served from.
 * A context made with a docbase serves the files of that directory through an HTTPGetServlet
 * mapped to "/".
 */
public class HTTPContext implements ServletContext, IGLUELoggingConstants
{
	/**
	 * In seconds: sessions get it as their timeout, and a Digest nonce unused for longer than 1800
	 * * 1000 ms is purged.
	 */
	private static final int SESSION_TIMEOUT = 30 * 60;
	/**
	 * Shared by all contexts for session ids and Digest nonces.
	 */
	private static final SecureRandom random = new SecureRandom();
	private static final Hashtable nonces = new Hashtable(); // nonce -> { last use, last nc }
	/**
	 * Static, so one setting changes the challenge of every context; any value other than Digest,
	 * ignoring case, is sent without a nonce.
	 */
	private static String defaultAuthMethod = "Basic";
	/**
	 * Null until set; while it is null, every guarded path is refused with 403.
	 */
	private static String defaultRealm;

	private String docbase;
	/**
	 * Kept with a leading slash and without a trailing one, or "" for the root, so
	 * uri.substring(path.length()) in service starts at a slash.
	 */
	private String path = "";
	private ServletEngine servletEngine;
	/**
	 * The loader current at construction, replaceable by setClassLoader; loadClass resolves
	 * classes through it.
	 */
	private ClassLoader classLoader = ClassLoaders.getContextClassLoader();
	private ServletMapper servletMapper = new ServletMapper();
	private FilterMapper filterMapper = new FilterMapper();
	private HTTPContextListeners listeners = new HTTPContextListeners( this );
	/**
	 * Configs in the order they were first added; shutdown walks them backwards.
	 */
	private Vector configs = new Vector();
	private Hashtable attributes = new Hashtable();
	private Hashtable initParameters = new Hashtable();
	/**
	 * Session id to HTTPSession; removeSession takes entries out.
	 */
	private Hashtable sessions = new Hashtable();
	private IPathGuards[] pathGuards = new IPathGuards[ 0 ];
	/**
	 * Set only for a context with a docbase; without one, welcome files are ignored.
	 */
	private HTTPGetServlet fileServlet;

	/**
	 * @param docbase the directory of the files served, or null for none
	 */
	public HTTPContext( String docbase )
	{
		this.docbase = docbase;

		if( docbase != null )
			addConfig( "/", new Config( "default", fileServlet = new HTTPGetServlet() ) );
	}

	public String toString()
	{
		return "HTTPContext( path=" + path + ", docbase=" + docbase + " )";
	}

	// ------------------------------------------------------------------------
	// engine

	public void setServletEngine( ServletEngine servletEngine )
	{
		this.servletEngine = servletEngine;
	}

	public WebServer getWebServer()
	{
		return servletEngine == null ? null : servletEngine.getWebServer();
	}

	/**
	 * sets the context path; "" and "/" both stand for the root, which is kept as ""
	 */
	public void setPath( String path )
	{
		// E.g. "app/" loses its trailing slash to become "app", then gains a leading one to become
		// "/app"; null and "/" both become "".
		if( path == null || path.equals( "/" ) )
			path = "";

		if( path.endsWith( "/" ) )
			path = path.substring( 0, path.length() - 1 );

		if( path.length() > 0 && !path.startsWith( "/" ) )
			path = "/" + path;

		this.path = path;
	}

	public String getPath()
	{
		return path;
	}

	public String getContextPath()
	{
		return path;
	}

	/**
	 * starts the listeners, then the servlets in the order of their load-on-startup values
	 */
	public void startup() throws ServletException
	{
		// Listeners hear of startup before any servlet starts.
		listeners.notifyStartup();

		// Sorting a copy leaves configs in insertion order for shutdown.
		Config[] ordered = new Config[ configs.size() ];
		configs.copyInto( ordered );

		BubbleSort.sort( ordered, new IComparator()
		{
			public int compare( Object config1, Object config2 )
			{
				int order1 = ((Config) config1).getLoadOnStartup();
				int order2 = ((Config) config2).getLoadOnStartup();
				// Ascending load-on-startup values: a config returning 1 starts before one
				// returning 5.
				return order1 < order2 ? -1 : order1 == order2 ? 0 : 1;
			}
		} );

		for( int i = 0; i < ordered.length; i++ )
			ordered[ i ].startup();
	}

	public void shutdown()
	{
		// Configs stop in the reverse order of addition, and listeners hear of shutdown last,
		// mirroring startup.
		for( int i = configs.size() - 1; i >= 0; i-- )
			((Config) configs.elementAt( i )).shutdown();

		listeners.notifyShutdown();
	}

	/**
	 * serves a request whose uri lies in this context: maps it to a servlet, checks the guards of
	 * its path, and runs the servlet behind the filters that apply
	 */
	public void service( String uri, ServletRequest servletRequest, ServletResponse servletResponse )
		throws ServletException, IOException
	{
		InboundHTTPRequest request = (InboundHTTPRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;

		// The uri must begin with this context's path; e.g. path "/app" and uri "/app/a%20b" give
		// target "/a b".
		String target = decode( uri.substring( path.length() ) );

		// A request for the bare context path, such as "/app", is served as the root "/".
		if( target.length() == 0 )
			target = "/";

		MappedServlet mapped = servletMapper.mapPathToServlet( target );

		if( mapped == null )
		{
			response.sendError( HttpServletResponse.SC_NOT_FOUND, "cannot find " + uri );
			return;
		}

		// Servlet path and path info are set on the request before any filter or servlet runs.
		request.setPaths( this, mapped.servletPath, mapped.pathInfo );

		// Guards are looked up on the decoded target, not the raw uri; on a refusal, authorize has
		// already sent 401 or 403.
		if( !authorize( target, request, response ) )
			return;

		ServletFilterChain chain = filterMapper.mapPathToFilters( mapped.config, target );

		// When no filter applies the chain is null, and the servlet runs directly.
		if( chain != null )
			chain.doFilter( request, response );
		else
			mapped.config.service( request, response );
	}

	private static String decode( String path )
	{
		try
		{
			// Paths without '%' are returned unchanged. Otherwise '+' is first turned into %2B,
			// since URLDecoder would read it as a space; e.g. "/a+b%21" decodes to "/a+b!".
			return path.indexOf( '%' ) == -1 ? path : URLDecoder.decode( Strings.replace( path, "+", "%2B" ), "UTF-8" );
		}
		catch( UnsupportedEncodingException e )
		{
			return path;
		}
	}

	// ------------------------------------------------------------------------
	// servlets

	/**
	 * adds the servlet config, if it is not here yet, and maps the pattern to it
	 */
	public void addConfig( String pattern, Config config )
	{
		// setContext runs on every call, and a config mapped to several patterns is listed only
		// once.
		config.setContext( this );

		if( !configs.contains( config ) )
			configs.addElement( config );

		servletMapper.addServletMapping( config, pattern );
	}

	public Vector getConfigs()
	{
		return configs;
	}

	public Config getConfigWithServletName( String name )
	{
		for( int i = 0; i < configs.size(); i++ )
		{
			Config config = (Config) configs.elementAt( i );

			// When several configs share a name, the first one added wins.
			if( config.getServletName().equals( name ) )
				return config;
		}

		return null;
	}

	/**
	 * @return the patterns mapped, each to its Config
	 */
	public Hashtable getServletMappings()
	{
		return servletMapper.getServletMappings();
	}

	/**
	 * @return the patterns mapped to the servlet with the name
	 */
	public String[] getServletMappings( String servletName )
	{
		Config config = getConfigWithServletName( servletName );
		return config == null ? new String[ 0 ] : servletMapper.getServletMappings( config );
	}

	public Config getServletMapping( String pattern )
	{
		return servletMapper.getServletMapping( pattern );
	}

	public void addFilterConfig( ServletFilterConfig config )
	{
		filterMapper.addFilterConfig( config );
	}

	public void addFilterMapping( String filterName, String servletName, String urlPattern )
	{
		filterMapper.addFilterMapping( filterName, servletName, urlPattern );
	}

	/**
	 * adds a listener by class name, loaded through the context's class loader
	 */
	public void addListener( String className )
	{
		listeners.addListener( className );
	}

	public void addInitParameter( String name, String value )
	{
		initParameters.put( name, value );
	}

	/**
	 * adds a welcome file to the files served for a directory
	 */
	public void addWelcomeFile( String file )
	{
		if( fileServlet != null )
			fileServlet.addWelcomeFile( file );
	}

	// ------------------------------------------------------------------------
	// classes

	public ClassLoader getClassLoader()
	{
		return classLoader;
	}

	public void setClassLoader( ClassLoader classLoader )
	{
		this.classLoader = classLoader;
	}

	public Class loadClass( String className ) throws ClassNotFoundException
	{
		return ClassLoaders.loadClass( className, classLoader );
	}

	// ------------------------------------------------------------------------
	// sessions

	HTTPSession getSession( String id )
	{
		HTTPSession session = id == null ? null : (HTTPSession) sessions.get( id );
		// A null id, an unknown id, or a session whose access() returns false all give null.
		return session != null && session.access() ? session : null;
	}

	HTTPSession newSession()
	{
		byte[] bytes = new byte[ 16 ];
		random.nextBytes( bytes );
		// 16 random bytes read as a positive number in base 36, at most 25 characters; leading
		// zero digits drop out, so ids vary in length.
		String id = new java.math.BigInteger( 1, bytes ).toString( 36 );

		HTTPSession session = new HTTPSession( this, id, SESSION_TIMEOUT );
		sessions.put( id, session );
		return session;
	}

	void removeSession( String id )
	{
		sessions.remove( id );
	}

	// ------------------------------------------------------------------------
	// security

	public synchronized void addPathGuards( IPathGuards guards )
	{
		// Guard sets are kept in the order added, and getGuards tries them in that order at each
		// path level.
		pathGuards = (IPathGuards[]) ArrayUtil.addElement( pathGuards, guards );
	}

	/**
	 * sets the authentication scheme, Basic or Digest, with which contexts challenge a client
	 */
	public static void setDefaultAuthMethod( String authMethod )
	{
		defaultAuthMethod = authMethod;
	}

	/**
	 * sets the name of the realm, registered in Realms, that contexts authenticate against
	 */
	public static void setDefaultRealm( String realm )
	{
		defaultRealm = realm;
	}

	/**
	 * a path with guards needs a user of the realm whom every guard admits: without valid
	 * credentials the client is challenged (401), and a user a guard refuses gets 403
	 *
	 * @return true if the request may go on
	 */
	private boolean authorize( String target, InboundHTTPRequest request, HttpServletResponse response )
		throws IOException
	{
		// A path with no guard at any level is open and skips authentication altogether.
		Enumeration guards = getGuards( target );

		if( guards == null )
			return true;

		IRealm realm = defaultRealm == null ? null : Realms.getRealm( defaultRealm );

		if( realm == null )
		{
			response.sendError( HttpServletResponse.SC_FORBIDDEN, "no realm to authenticate " + target );
			return false;
		}

		ICredentials credentials = getCredentials( request );

		// Missing or unparsable credentials, or credentials the realm rejects, get a fresh
		// challenge; only a rejection of credentials that were present is logged.
		if( credentials == null || !realm.authenticate( credentials ) )
		{
			if( credentials != null && Log.isLogging( SECURITY_EVENT ) )
				Log.log( SECURITY_EVENT, "authentication of " + credentials.getUserName() + " failed for " + target );

			challenge( realm, response );
			return false;
		}

		String user = credentials.getUserName();

		try
		{
			// Every guard must admit the user; the first SecurityException ends the check with 403
			// and its message.
			while( guards.hasMoreElements() )
				((IGuard) guards.nextElement()).check( realm, user );
		}
		catch( SecurityException e )
		{
			response.sendError( HttpServletResponse.SC_FORBIDDEN, e.getMessage() );
			return false;
		}

		// The reported scheme follows the type of the credentials, not the default method.
		request.setUser( new BasicPrincipal( user ), realm, credentials instanceof DigestCredentials ? "DIGEST" : "BASIC" );
		return true;
	}

	/**
	 * the guards of the target, or failing that of the nearest path above it ("/a/b", "/a/",
	 * "/a", "/")
	 */
	private Enumeration getGuards( String target )
	{
		// At each level, every non-empty guard set is tried in order, and the first non-empty
		// enumeration wins; for a target starting with "/", the loop ends at "/".
		for( String at = target; ; )
		{
			for( int i = 0; i < pathGuards.length; i++ )
			{
				if( !pathGuards[ i ].isEmpty() )
				{
					Enumeration guards = pathGuards[ i ].getGuards( at );

					if( guards.hasMoreElements() )
						return guards;
				}
			}

			if( at.equals( "/" ) )
				return null;

			// A trailing slash is dropped; otherwise the last segment is cut off just after its
			// slash. Alternating the two visits each directory both with and without its slash.
			at = at.endsWith( "/" ) ? at.substring( 0, at.length() - 1 ) : at.substring( 0, at.lastIndexOf( '/' ) + 1 );
		}
	}

	private static ICredentials getCredentials( InboundHTTPRequest request )
	{
		String header = request.getHeader( IHTTPConstants.AUTHORIZATION );

		if( header == null )
			return null;

		// The scheme name is matched ignoring case.
		if( header.regionMatches( true, 0, "Basic ", 0, 6 ) )
		{
			// Decoded with the platform charset and split at the first colon: "alice:pa:ss" gives
			// user "alice" and password "pa:ss", and a value with no colon gives null.
			String userPassword = new String( Base64.fromBase64( header.substring( 6 ).trim() ) );
			int colon = userPassword.indexOf( ':' );
			return colon == -1 ? null : new PasswordCredentials( userPassword.substring( 0, colon ), userPassword.substring( colon + 1 ) );
		}

		if( !header.regionMatches( true, 0, "Digest ", 0, 7 ) )
			return null;

		AuthHeaderData data = new AuthHeaderData();
		data.authMethod = "Digest";
		data.httpMethod = request.getMethod();

		// Fields are split at commas and at their first '=', with quotes stripped; fields without
		// '=' and unknown names are skipped.
		for( StringTokenizer fields = new StringTokenizer( header.substring( 7 ), "," ); fields.hasMoreTokens(); )
		{
			String field = fields.nextToken();
			int equals = field.indexOf( '=' );

			if( equals == -1 )
				continue;

			String name = field.substring( 0, equals ).trim();
			String value = Strings.stripQuotes( field.substring( equals + 1 ).trim() );

			if( name.equals( "username" ) )
				data.userName = value;
			else if( name.equals( "realm" ) )
				data.realmName = value;
			else if( name.equals( "nonce" ) )
				data.nonce = value;
			else if( name.equals( "uri" ) )
				data.uri = value;
			else if( name.equals( "response" ) )
				data.response = value;
			else if( name.equals( "qop" ) )
				data.qop = value;
			else if( name.equals( "nc" ) )
				data.nc = value;
			else if( name.equals( "cnonce" ) )
				data.cnonce = value;
			else if( name.equals( "opaque" ) )
				data.opaque = value;
		}

		// A header without a username, or whose nonce fails acceptNonce, yields null and so a new
		// challenge.
		return data.userName == null || !acceptNonce( data.nonce, data.nc ) ? null : new DigestCredentials( data );
	}

	/**
	 * @return true if the nonce was issued here and the nonce count, which a client without qop
	 * leaves out, is higher than any seen with it
	 */
	private static boolean acceptNonce( String nonce, String nc )
	{
		synchronized( nonces )
		{
			// Only nonces issued by challenge are in the table, so any other value, or none, is
			// refused.
			long[] state = nonce == null ? null : (long[]) nonces.get( nonce );

			if( state == null )
				return false;

			if( nc != null )
			{
				long count;

				try
				{
					// nc is hexadecimal, so "0000000a" is 10. It must rise with each use, so
					// replaying the last nc of a nonce is refused.
					count = Long.parseLong( nc, 16 );
				}
				catch( NumberFormatException e )
				{
					return false;
				}

				if( count <= state[ 1 ] )
					return false;

				state[ 1 ] = count;
			}

			// Refreshing the last-use time keeps a nonce in use from being purged by challenge.
			state[ 0 ] = System.currentTimeMillis();
			return true;
		}
	}

	private static void challenge( IRealm realm, HttpServletResponse response ) throws IOException
	{
		// E.g. realm "users" with Basic gives: Basic realm="users".
		String challenge = defaultAuthMethod + " realm=\"" + realm.getName() + "\"";

		if( "Digest".equalsIgnoreCase( defaultAuthMethod ) )
		{
			byte[] nonce = new byte[ 16 ];
			random.nextBytes( nonce );
			String issued = Base64.toBase64( nonce );
			long now = System.currentTimeMillis();

			synchronized( nonces )
			{
				// Stale nonces are purged only here, when a new Digest challenge is made, before
				// the new nonce is stored with a last nc of 0.
				for( Iterator i = nonces.values().iterator(); i.hasNext(); )
					if( now - ((long[]) i.next())[ 0 ] > SESSION_TIMEOUT * 1000L )
						i.remove();

				nonces.put( issued, new long[]{ now, 0 } );
			}

			// qop="auth" asks the client to send a nonce count, which acceptNonce then checks.
			challenge += ", qop=\"auth\", nonce=\"" + issued + "\"";
		}

		response.setHeader( IHTTPConstants.WWW_AUTHENTICATE, challenge );
		// The header must be set before sendError commits the response.
		response.sendError( HttpServletResponse.SC_UNAUTHORIZED, "authentication required" );
	}

	// ------------------------------------------------------------------------
	// ServletContext

	public ServletContext getContext( String uri )
	{
		return servletEngine == null ? null : servletEngine.getContext( uri );
	}

	public int getMajorVersion()
	{
		// Together with getMinorVersion, reports Servlet API 2.5.
		return 2;
	}

	public int getMinorVersion()
	{
		return 5;
	}

	public String getMimeType( String file )
	{
		return MIMETypes.getMimeType( Strings.extension( file ) );
	}

	public Set getResourcePaths( String dir )
	{
		// Null without a docbase, or when the path is not a listable directory, since File.list
		// returns null then.
		String[] names = docbase == null ? null : new File( docbase, dir ).list();

		if( names == null )
			return null;

		Set paths = new java.util.HashSet();

		for( int i = 0; i < names.length; i++ )
			paths.add( Strings.splice( dir, names[ i ] ) + (new File( new File( docbase, dir ), names[ i ] ).isDirectory() ? "/" : "") );

		return paths;
	}

	public URL getResource( String resource ) throws MalformedURLException
	{
		String realPath = getRealPath( resource );
		// A URL only for a path that exists, whether file or directory; otherwise null.
		return realPath != null && new File( realPath ).exists() ? new File( realPath ).toURI().toURL() : null;
	}

	public InputStream getResourceAsStream( String resource )
	{
		String realPath = getRealPath( resource );

		try
		{
			// Only regular files are opened; directories, missing files and open failures give
			// null.
			return realPath != null && new File( realPath ).isFile() ? new FileInputStream( realPath ) : null;
		}
		catch( IOException e )
		{
			return null;
		}
	}

	/**
	 * @param uri a path in this context, optionally with a query
	 */
	public RequestDispatcher getRequestDispatcher( String uri )
	{
		int question = uri.indexOf( '?' );
		// Splits at the first '?': "/s?a=1&b=2" maps "/s" and passes the query "a=1&b=2".
		String query = question == -1 ? null : uri.substring( question + 1 );
		MappedServlet mapped = servletMapper.mapPathToServlet( question == -1 ? uri : uri.substring( 0, question ) );
		return mapped == null ? null : new ServletRequestDispatcher( mapped, query );
	}

	public RequestDispatcher getNamedDispatcher( String name )
	{
		Config config = getConfigWithServletName( name );
		// A named dispatcher has no servlet path, path info or query.
		return config == null ? null : new ServletRequestDispatcher( new MappedServlet( config, null, null ), null, true );
	}

	/** @deprecated */
	public Servlet getServlet( String name )
	{
		return null;
	}

	/** @deprecated */
	public Enumeration getServlets()
	{
		return new Vector().elements();
	}

	/** @deprecated */
	public Enumeration getServletNames()
	{
		return new Vector().elements();
	}

	public void log( String message )
	{
		if( Log.isLogging( COMMENT_EVENT ) )
			Log.log( COMMENT_EVENT, message );
	}

	/** @deprecated */
	public void log( Exception exception, String message )
	{
		log( message, exception );
	}

	public void log( String message, Throwable throwable )
	{
		if( Log.isLogging( EXCEPTION_EVENT ) )
			Log.log( EXCEPTION_EVENT, message, throwable );
	}

	public String getRealPath( String resource )
	{
		// Joins the docbase and the resource with File, without checking that the file exists;
		// null without a docbase.
		return docbase == null ? null : new File( docbase, resource ).getPath();
	}

	public String getServerInfo()
	{
		return IHTTPConstants.SERVER_TYPE;
	}

	public String getInitParameter( String name )
	{
		return (String) initParameters.get( name );
	}

	public Enumeration getInitParameterNames()
	{
		return initParameters.keys();
	}

	public Object getAttribute( String name )
	{
		return attributes.get( name );
	}

	public Enumeration getAttributeNames()
	{
		return attributes.keys();
	}

	public void setAttribute( String name, Object value )
	{
		// A null value removes the attribute, as the servlet API requires.
		if( value == null )
		{
			removeAttribute( name );
			return;
		}

		// The previous value returned by put decides between an added and a replaced event.
		if( attributes.put( name, value ) == null )
			listeners.notifyAttributeAdded( name, value );
		else
			listeners.notifyAttributeReplaced( name, value );
	}

	public void removeAttribute( String name )
	{
		Object value = attributes.remove( name );

		// Removing a name that is not present fires no event.
		if( value != null )
			listeners.notifyAttributeRemoved( name, value );
	}

	public String getServletContextName()
	{
		// The context path doubles as the name, "" for the root.
		return path;
	}
}
