/*
 * Lets callers get client sockets, sockets layered over an existing connection, and server sockets
 * of one protocol without naming the socket classes, so plain and SSL transports can be swapped.
 */
package electric.net.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Creates the client and server sockets of one protocol.
 */
public interface ISocketFactory
{
	/**
	 * @return the protocol of the sockets, such as "tcp" or "ssl"
	 */
	String getProtocol();

	Socket createSocket( InetAddress address, int port ) throws IOException;

	/**
	 * Binds the local end to the given address and port before connecting to the remote one.
	 */
	Socket createSocket( InetAddress localAddress, int localPort, InetAddress address, int port ) throws IOException;

	/**
	 * layers a socket of this protocol over a connected socket, as over a proxy tunnel
	 */
	Socket createSocket( Socket socket, String host, int port, boolean autoClose ) throws IOException;

	/**
	 * @param bindTo the local address to accept on, or null for all
	 */
	ServerSocket createServerSocket( int port, int backlog, InetAddress bindTo ) throws IOException;
}
