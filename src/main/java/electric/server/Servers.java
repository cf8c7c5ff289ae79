/*
 * Static table of the servers in this process, keyed by URL string; each lookup scans every server
 * and picks the one whose address or registry root is the longest matching prefix.
 */
package electric.server;

import electric.util.XURL;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The servers running in this process, by address.
 */
public final class Servers
{
	private static final Hashtable urlToServer = new Hashtable();

	public static void addServer( String url, IServer server )
	{
		// A second server added under the same URL replaces the first.
		urlToServer.put( url, server );
	}

	/**
	 * @return the server whose address is the longest prefix of the url, or null if it is not
	 * served here
	 */
	public static IServer getServerForPath( XURL url )
	{
		IServer best = null;
		int bestLength = -1;

		for( Enumeration servers = urlToServer.elements(); servers.hasMoreElements(); )
		{
			IServer server = (IServer) servers.nextElement();
			XURL path = server.getPath();
			String file = path.getFile() == null ? "" : path.getFile();
			// A missing file part counts as empty, so a server at a bare host address matches
			// every file on that host and port.
			String urlFile = url.getFile() == null ? "" : url.getFile();

			// The match must end at a path boundary: a server at "/soap" matches "/soap" and
			// "/soap/x" but not "/soapy". When two servers have paths of equal length, the one
			// found first is kept.
			if( file.length() > bestLength && path.getPort() == url.getPort()
				&& path.getProtocol().equals( url.getProtocol() ) && isSameHost( path, url )
				&& urlFile.startsWith( file ) && (urlFile.length() == file.length() || file.endsWith( "/" ) || urlFile.charAt( file.length() ) == '/') )
			{
				best = server;
				bestLength = file.length();
			}
		}

		return best;
	}

	private static boolean isSameHost( XURL url1, XURL url2 )
	{
		// Hosts match by case-insensitive name, or when hasLocalHost holds for both.
		return url1.getHost().equalsIgnoreCase( url2.getHost() ) || (url1.hasLocalHost() && url2.hasLocalHost());
	}

	/**
	 * @return the server whose root is the longest prefix of the registry path, or null
	 */
	public static IServer getServerForLocalPath( String localPath )
	{
		IServer best = null;

		for( Enumeration servers = urlToServer.elements(); servers.hasMoreElements(); )
		{
			IServer server = (IServer) servers.nextElement();
			String root = server.getRoot();

			// This is a plain string prefix test, so a root of "/a" also matches "/ab".
			if( root != null && localPath.startsWith( root ) && (best == null || root.length() > best.getRoot().length()) )
				best = server;
		}

		return best;
	}

	/**
	 * @return the registry path that the url names at a server of this process, or null
	 */
	public static String getLocalPath( XURL url )
	{
		IServer server = getServerForPath( url );
		return server == null ? null : server.getLocalPath( url.getFile() );
	}
}
