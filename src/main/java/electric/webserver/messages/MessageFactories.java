/*
 * Keeps one process-wide table from protocol name to message factory. Lookups and additions go
 * through a synchronized Hashtable, so any thread can call them.
 */
package electric.webserver.messages;

import electric.webserver.messages.tcp.SocketMessageFactory;

import java.util.Hashtable;

/**
 * The message factories of the web servers, by protocol; http and https have the socket
 * message factory.
 */
public final class MessageFactories
{
	private static final Hashtable protocolToFactory = new Hashtable();

	static
	{
		addFactory( "http", new SocketMessageFactory() );
		addFactory( "https", new SocketMessageFactory() );
	}

	/**
	 * Adding under a protocol already present replaces its factory, so a caller can override the
	 * default for http or https.
	 */
	public static void addFactory( String protocol, IMessageFactory factory )
	{
		protocolToFactory.put( protocol, factory );
	}

	/**
	 * @return the factory of the protocol, or null if it has none
	 */
	public static IMessageFactory getFactory( String protocol )
	{
		return (IMessageFactory) protocolToFactory.get( protocol );
	}
}
