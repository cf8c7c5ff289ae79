package electric.webserver;

import electric.util.XURL;
import electric.util.array.ArrayUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps a table of running webservers based on ports.  The webserver can be used to dynamically create webservers and serve out content.
 * 
 */
public final class WebServers
{
	/**
	 * Keyed by port only, so each port holds at most one server whatever its host or protocol.
	 * Hashtable synchronizes each call.
	 */
	private static final Hashtable portToWebServer = new Hashtable();
	
	public static void addWebServer( int port, WebServer webserver )
	{
		// A second server on the same port replaces the first in the table.
		portToWebServer.put( new Integer(port), webserver );
	}
	
	public static WebServer getWebServer( int port )
	{
		return (WebServer)portToWebServer.get( new Integer(port) );
	}
	
	/*
	 * removes the webserver operating on the specified port.
	 */
	public static void removeWebServer( int port )
	{
		portToWebServer.remove( new Integer(port) );
	}
	
	/**
	 * An array of all running WebServers.
	 * 
	 * @return an array of WebServers
	 */
	public static WebServer[] getWebServers()
	{
		// Returns a new array on each call; later table changes do not affect it.
		WebServer servers[] = new WebServer[0];
		
		Enumeration enumeration = portToWebServer.elements();
		
		while( enumeration.hasMoreElements() )
		{
			servers = (WebServer[])ArrayUtil.addElement( servers, enumeration.nextElement() );
		}
		
		return servers;
	}
	
	/**
	 * Starts the webserver operating at the specified host and port
	 * @param location url of webserver
	 * @throws IOException
	 */
	public static WebServer startWebServer( String location )
		throws IOException
	{
		return startWebServer( new XURL(location) );
	}
	
	/**
	 * Starts the webserver operating at the specified host and port
	 * 
	 * @param location url of webserver
	 * @throws IOException
	 */
	public static WebServer startWebServer( XURL location )
		throws IOException
	{
		// Only protocol, host and port are kept, so URLs that differ only in path or reference
		// share a server.
		XURL xurl = new XURL( location.getProtocol(), location.getHost(), location.getPort(), null, null );
		
		// An existing server on the port is reused even when its host differs; only a protocol
		// mismatch throws.
		WebServer webServer = getWebServer( xurl.getPort() );
		
		if ( webServer == null )
		{
			// For port 0 the server registers under the port it actually bound, so the lookup by 0
			// never matches and each call starts a new server.
			webServer = new WebServer( xurl.toString() );
			
			webServer.startup();
		}
		else
		{
			String protocol = webServer.getXURL().getProtocol();
			
			if ( !protocol.equals(xurl.getProtocol()) )
			{
				throw new IOException(  "server " + webServer.getXURL() + " already running" );
			}
		}
		
		return webServer;
	}
	
	/**
	 * Shuts down all webservers.
	 */
	public static void shutdownAllWebServers()
	{
		Enumeration enumeration = portToWebServer.elements();
		
		while( enumeration.hasMoreElements() )
		{
			// Failures are ignored so that the remaining servers still shut down; the table is
			// then cleared.
			try
			{
				((WebServer)enumeration.nextElement()).shutdown();
			}
			catch( Exception e )
			{
			}
		}
		
		portToWebServer.clear();
	}
}
