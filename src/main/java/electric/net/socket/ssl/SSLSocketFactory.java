/*
 * Creates SSL client and server sockets through the default JSSE factories, fetched again on each
 * call, so whatever default is set at call time applies.
 */
package electric.net.socket.ssl;

import electric.net.socket.ISocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * SSL sockets from the JSSE default factories; keys and trust come from the usual
 * javax.net.ssl system properties.
 */
public final class SSLSocketFactory implements ISocketFactory
{
	public String getProtocol()
	{
		return "ssl";
	}

	private static javax.net.ssl.SSLSocketFactory getFactory()
	{
		return (javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault();
	}

	public Socket createSocket( InetAddress address, int port ) throws IOException
	{
		return getFactory().createSocket( address, port );
	}

	public Socket createSocket( InetAddress localAddress, int localPort, InetAddress address, int port ) throws IOException
	{
		// The JSSE factory takes the remote address and port first and the local ones after, the
		// reverse of this interface's order.
		return getFactory().createSocket( address, port, localAddress, localPort );
	}

	public Socket createSocket( Socket socket, String host, int port, boolean autoClose ) throws IOException
	{
		// Wraps an already connected socket, such as a proxy tunnel, in SSL; with autoClose set,
		// closing the SSL socket also closes the socket beneath it.
		return getFactory().createSocket( socket, host, port, autoClose );
	}

	public ServerSocket createServerSocket( int port, int backlog, InetAddress bindTo ) throws IOException
	{
		return SSLServerSocketFactory.getDefault().createServerSocket( port, backlog, bindTo );
	}
}
