/*
 * Splits a URL string into protocol, host, port, file and reference, or builds one from those
 * parts, and prints the parts back in the same order. Parsing strips the reference first, then the
 * protocol, then the host and port when "//" follows. Port stays -1 when absent. getPort fills in
 * the http and https defaults only when it is read, so toString, equals and hashCode see the port
 * as given. Host lookups go through InetAddress.
 */
package electric.util;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * A URL of any protocol: protocol://host:port/file#reference. Text without a protocol, such as
 * "urn:echo" or "services/echo", is all file. http and https have default ports.
 */
public final class XURL
{
	private String protocol;
	private String host;
	private int port = -1;
	private String file;
	private String reference;

	public XURL( String url )
		throws MalformedURLException
	{
		// The reference is cut off first so a '/' or ':' after the '#' is never read as part of
		// host, port or file.
		int hash = url.indexOf( '#' );

		if ( hash != -1 )
		{
			reference = url.substring( hash + 1 );
			url = url.substring( 0, hash );
		}

		protocol = getProtocol( url );

		if ( protocol != null )
			url = url.substring( protocol.length() + 1 );

		// Without "//" the rest is all file: "file:/tmp/x" gives protocol file and file "/tmp/x".
		if ( !url.startsWith( "//" ) )
		{
			file = url;
			return;
		}

		// For "//host:8004/x" the slash is at 11, giving host "host:8004" and file "/x"; with no
		// slash the file is "/".
		int slash = url.indexOf( '/', 2 );
		host = url.substring( 2, slash == -1 ? url.length() : slash );
		file = slash == -1 ? "/" : url.substring( slash );
		// The last colon splits off the port, so "host:8004" becomes host "host" and port 8004; a
		// port that is not a number is rejected.
		int colon = host.lastIndexOf( ':' );

		if ( colon != -1 )
		{
			try
			{
				port = Integer.parseInt( host.substring( colon + 1 ) );
			}
			catch( NumberFormatException e )
			{
				throw new MalformedURLException( "bad port in " + url );
			}

			host = host.substring( 0, colon );
		}
	}

	/**
	 * Any part may be null, and port -1 for none.
	 */
	public XURL( String protocol, String host, int port, String file, String reference )
	{
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.file = file;
		this.reference = reference;
	}

	/**
	 * @return the protocol of url, or null if url has none. A protocol has two characters or more
	 * and is followed by ":/", so "urn:echo", "localhost:8004" and "C:/dir" have none.
	 */
	public static String getProtocol( String url )
	{
		int colon = url.indexOf( ':' );

		if ( colon < 2 || !url.startsWith( "/", colon + 1 ) )
			return null;

		// Every character before the colon must be a letter, a digit, '+', '-' or '.'.
		for ( int i = 0; i < colon; i++ )
			if ( !Character.isLetterOrDigit( url.charAt( i ) ) && "+-.".indexOf( url.charAt( i ) ) == -1 )
				return null;

		return url.substring( 0, colon );
	}

	public static boolean hasProtocol( String url )
	{
		return getProtocol( url ) != null;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public String getHost()
	{
		return host;
	}

	/**
	 * @return the port, else 80 for http, 443 for https, otherwise -1
	 */
	public int getPort()
	{
		if ( port == -1 && "http".equals( protocol ) )
			return 80;

		if ( port == -1 && "https".equals( protocol ) )
			return 443;

		return port;
	}

	public String getFile()
	{
		return file;
	}

	public String getReference()
	{
		return reference;
	}

	/**
	 * @return the address of the host, or null if it does not resolve
	 */
	public InetAddress getHostAddress()
	{
		try
		{
			return InetAddress.getByName( host );
		}
		catch( UnknownHostException e )
		{
			return null;
		}
	}

	/**
	 * @return true if the host is absent or names this machine
	 */
	public boolean hasLocalHost()
	{
		if ( host == null || host.length() == 0 )
			return true;

		InetAddress address = getHostAddress();

		try
		{
			// Local means loopback, the wildcard address, or an address bound to one of this
			// machine's network interfaces; a host that does not resolve is not local.
			return address != null && (address.isLoopbackAddress() || address.isAnyLocalAddress() || NetworkInterface.getByInetAddress( address ) != null);
		}
		catch( SocketException e )
		{
			return false;
		}
	}

	/**
	 * @return the host alone
	 */
	public XURL getHostXURL()
	{
		return new XURL( null, host, -1, null, null );
	}

	/**
	 * @return the host and port alone
	 */
	public XURL getHostAndPortXURL()
	{
		return new XURL( null, host, getPort(), null, null );
	}

	public boolean equals( Object object )
	{
		return object instanceof XURL && toString().equals( object.toString() );
	}

	public int hashCode()
	{
		return toString().hashCode();
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		if ( protocol != null )
			buffer.append( protocol ).append( ':' );

		if ( host != null )
			buffer.append( "//" ).append( host );

		// The port is printed as given, even without a host.
		if ( port != -1 )
			buffer.append( ':' ).append( port );

		if ( file != null )
			buffer.append( file );

		if ( reference != null )
			buffer.append( '#' ).append( reference );

		return buffer.toString();
	}
}
