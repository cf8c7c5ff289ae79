/*
 * Applies the sockets, http, httpProxy and mimeTypes sections of a configuration to static
 * defaults of the networking classes and to application properties. Each setting is written only
 * when its element is present, so a partial configuration leaves every other value as earlier
 * calls or defaults set it. The effect is process-wide; nothing is returned.
 */
package electric.glue.config;

import electric.glue.IGLUEContextConstants;
import electric.http.HTTPMessage;
import electric.net.socket.SocketChannel;
import electric.net.socket.SocketFactories;
import electric.net.socket.SocketServer;
import electric.servlet.httpget.HTTPGetServlet;
import electric.util.Context;
import electric.util.mime.MIMETypes;
import electric.util.product.IConfig;
import electric.util.thread.ThreadPool;
import electric.webserver.WebServer;
import electric.xml.Element;
import electric.xml.Elements;

/**
 * Reads the socket and HTTP settings, the HTTP proxy and the MIME types:
 * <pre>
 * &lt;sockets>&lt;threadPoolSize>100&lt;/threadPoolSize>&lt;backlog>200&lt;/backlog>&lt;maxInboundKeepAlive>5&lt;/maxInboundKeepAlive>
 *   &lt;maxOutboundKeepAlive>..&lt;/maxOutboundKeepAlive>&lt;serverReadTimeout>15000&lt;/serverReadTimeout>
 *   &lt;clientReadTimeout>0&lt;/clientReadTimeout>&lt;bufferSize>8192&lt;/bufferSize>&lt;socketFactories>&lt;factory>class&lt;/factory>...
 * &lt;http>&lt;copyBufferSize>16384&lt;/copyBufferSize>...
 * &lt;httpProxy>&lt;host>..&lt;/host>&lt;port>..&lt;/port>&lt;user>..&lt;/user>&lt;password>..&lt;/password>&lt;/httpProxy>
 * &lt;mimeTypes>&lt;mimeType>&lt;extension>svg&lt;/extension>&lt;type>image/svg+xml&lt;/type>&lt;/mimeType>...
 * </pre>
 * Times are in milliseconds; what is not given keeps its default. The proxy settings become the
 * application properties httpProxyHost, httpProxyPort, httpProxyUser and httpProxyPassword.
 */
public final class HTTPConfig implements IConfig, IGLUEConfigConstants
{
	/**
	 * Pairs of configuration element name and application property name, walked in order by
	 * config.
	 */
	private static final String[][] PROXY = { { HTTP_PROXY_HOST, IGLUEContextConstants.PROXY_HOST }, { HTTP_PROXY_PORT, IGLUEContextConstants.PROXY_PORT },
		{ HTTP_PROXY_USER, IGLUEContextConstants.PROXY_USER }, { HTTP_PROXY_PASSWORD, IGLUEContextConstants.PROXY_PASSWORD } };

	public void config( Element config ) throws Throwable
	{
		Element sockets = config.getElement( SOCKETS );
		if ( sockets != null )
		{
			if ( sockets.hasElement( THREAD_POOL_SIZE ) )
				ThreadPool.getShared().setMaxThreads( sockets.getInt( THREAD_POOL_SIZE ) );
			if ( sockets.hasElement( SOCKET_BACKLOG ) )
				SocketServer.setDefaultBacklog( sockets.getInt( SOCKET_BACKLOG ) );
			if ( sockets.hasElement( MAX_INBOUND_KEEP_ALIVE ) )
				SocketServer.setMaxKeepAlive( sockets.getInt( MAX_INBOUND_KEEP_ALIVE ) );
			if ( sockets.hasElement( MAX_OUTBOUND_KEEP_ALIVE ) )
				HTTPMessage.setMaxCacheSize( sockets.getInt( MAX_OUTBOUND_KEEP_ALIVE ) );
			// The server read timeout goes to WebServer, while the client read timeout and the
			// buffer size go to SocketChannel.
			if ( sockets.hasElement( SERVER_SOCKET_READ_TIMOUT ) )
				WebServer.setDefaultTimeout( sockets.getInt( SERVER_SOCKET_READ_TIMOUT ) );
			if ( sockets.hasElement( CLIENT_SOCKET_READ_TIMEOUT ) )
				SocketChannel.setDefaultTimeout( sockets.getInt( CLIENT_SOCKET_READ_TIMEOUT ) );
			if ( sockets.hasElement( SOCKET_BUFFER_SIZE ) )
				SocketChannel.setDefaultBufferSize( sockets.getInt( SOCKET_BUFFER_SIZE ) );

			// Each factory class name is trimmed and added in document order.
			for ( Elements elements = SOAPConfig.getElements( sockets, SOCKET_FACTORIES, SOCKET_FACTORY ); elements.hasMoreElements(); )
				SocketFactories.addFactory( elements.next().getString().trim() );
		}

		Element http = config.getElement( HTTP );
		// Only copyBufferSize is read from the http section.
		if ( http != null && http.hasElement( HTTP_COPY_BUFFER_SIZE ) )
			HTTPGetServlet.setBufferSize( http.getInt( HTTP_COPY_BUFFER_SIZE ) );

		Element proxy = config.getElement( HTTP_PROXY );
		// The null test in the loop condition skips the whole loop when there is no httpProxy
		// section. Each element present sets its property, so <port>8080</port> sets the proxy
		// port property to 8080.
		for ( int i = 0; proxy != null && i < PROXY.length; i++ )
			if ( proxy.hasElement( PROXY[ i ][ 0 ] ) )
				Context.application().setProperty( PROXY[ i ][ 1 ], proxy.getTrimTextString( PROXY[ i ][ 0 ] ) );

		// Each mimeType adds one extension-to-type pair; the helper yields nothing when the
		// mimeTypes section is absent.
		for ( Elements elements = SOAPConfig.getElements( config, MIME_TYPES, MIME_TYPE ); elements.hasMoreElements(); )
		{
			Element mimeType = elements.next();
			MIMETypes.addMimeType( mimeType.getTrimTextString( EXTENSION ), mimeType.getTrimTextString( TYPE ) );
		}
	}
}
