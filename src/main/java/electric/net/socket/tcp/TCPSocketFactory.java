/*
 * Creates plain TCP client and server sockets directly with the java.net constructors and adds no
 * layer over an existing socket.
 */
package electric.net.socket.tcp;

import electric.net.socket.ISocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Plain TCP sockets.
 */
public final class TCPSocketFactory implements ISocketFactory
{
	public String getProtocol()
	{
		return "tcp";
	}

	public Socket createSocket( InetAddress address, int port ) throws IOException
	{
		return new Socket( address, port );
	}

	public Socket createSocket( InetAddress localAddress, int localPort, InetAddress address, int port ) throws IOException
	{
		// The Socket constructor takes the remote address and port before the local ones, so the
		// arguments are reordered.
		return new Socket( address, port, localAddress, localPort );
	}

	/**
	 * a plain socket needs no layer: the socket is returned as it is
	 */
	public Socket createSocket( Socket socket, String host, int port, boolean autoClose )
	{
		return socket;
	}

	public ServerSocket createServerSocket( int port, int backlog, InetAddress bindTo ) throws IOException
	{
		// A null bindTo makes the server socket accept on all local addresses.
		return new ServerSocket( port, backlog, bindTo );
	}
}
