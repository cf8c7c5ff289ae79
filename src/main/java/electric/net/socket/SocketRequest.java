/*
 * Runnable that carries one connection to the thread pool; when it runs, it hands itself back to
 * the server, which reads the channel through getChannel.
 */
package electric.net.socket;

/**
 * The work of serving one connection, run on the server's thread pool.
 */
public final class SocketRequest implements Runnable
{
	private SocketServer server;
	private SocketChannel channel;

	public SocketRequest( SocketServer server, SocketChannel channel )
	{
		this.server = server;
		this.channel = channel;
	}

	public SocketChannel getChannel()
	{
		return channel;
	}

	public void run()
	{
		server.run( this );
	}
}
