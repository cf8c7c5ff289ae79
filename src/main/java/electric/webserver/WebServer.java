package electric.webserver;

import electric.glue.IGLUELoggingConstants;
import electric.net.channel.IChannel;
import electric.net.channel.IChannelSink;
import electric.net.socket.SocketChannel;
import electric.net.socket.SocketServer;
import electric.servlet.HTTPContext;
import electric.servlet.InboundHTTPRequest;
import electric.servlet.OutboundHTTPResponse;
import electric.servlet.ServletEngine;
import electric.servlet.util.HTTPServletUtil;
import electric.util.XURL;
import electric.util.encoding.StringEncodings;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.license.License;
import electric.util.license.LicensingException;
import electric.util.log.Log;
import electric.util.string.Strings;
import electric.util.thread.ThreadPool;
import electric.webserver.messages.IMessageFactory;
import electric.webserver.messages.MessageFactories;
import electric.webserver.messages.tcp.SocketMessageFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;

/**
 * A web server that hands HTTP requests to a servlet engine.
 *
 */

public final class WebServer
	implements IChannelSink, IHTTPConstants, IGLUELoggingConstants
{	
	/**
	 * Read only when a server is constructed; changing it later leaves existing servers unchanged.
	 */
	private static int defaultTimeout = 15000;
	
	private ServletEngine servletEngine;
	private SocketServer socketServer;
	private XURL xurl;
	private int timeout;
	private IMessageFactory messageFactory;
	
	/**
	 * create a new WebServer running on the specified url
	 * 
	 * @param  url     url of server.  The protocol element selects the message factory for this protocol
	 */
    public WebServer( String url )
		throws IOException
	{
		this( url, ThreadPool.getShared(), SocketServer.getDefaultBacklog() );
	}

	/**
	 * create a new WebServer running on the specified url
	 * 
	 * @param url    url of server.  The protocol element selects the message factory for this protocol
	 */
	public WebServer( String url, ThreadPool threadPool, int backlog )
		throws IOException
	{
		// The license check comes before the socket server is created, so a client license throws
		// before any port is bound.
		servletEngine = new ServletEngine( this );
		timeout = defaultTimeout;
		
		if ( License.isClientLicense() )
		{
			throw new LicensingException("webserver functionality is disabled. Contact Acme Sales to obtain a server side license");
		}
		
		setTimeout( defaultTimeout );
		
		xurl = new XURL(url);
		
		XURL tcpxurl = HTTPUtil.getTCPXURL( xurl );
		
		socketServer = new SocketServer( tcpxurl, backlog, threadPool, this );

		// With port 0 the socket server picks the port. xurl is rebuilt with the real port so that
		// getXURL and the WebServers registration use it.
		if ( xurl.getPort() == 0 )
		{
			int port = socketServer.getXURL().getPort();
			
			xurl = new XURL(xurl.getProtocol(), xurl.getHost(), port, xurl.getFile(), xurl.getReference());
		}
		
		// The message factory is chosen by protocol, and any protocol without a registered factory
		// falls back to the plain socket factory.
		messageFactory = MessageFactories.getFactory( xurl.getProtocol() );
		
		if ( messageFactory == null )
		{
			if ( Log.isLogging( STARTUP_EVENT ) )
			{
				Log.log(STARTUP_EVENT, "could not locate request factory, falling back to SocketRequestFactory" );
			}
			
			messageFactory = new SocketMessageFactory();
		}		
	}
     
    public boolean service( IChannel iChannel )
		throws IOException
    {		
		// Channels reaching here must be SocketChannel instances, because they are produced by the
		// SocketServer created in the constructor.
		SocketChannel channel = (SocketChannel)iChannel;
	  	
		// The timeout is read per request, so setTimeout affects only connections served after the
		// call.
		channel.setTimeout( timeout );
		
		InboundHTTPRequest request = messageFactory.createRequest( channel );
				
		// A null request means the factory rejected the connection; false is returned and no
		// servlet runs.
		if ( request == null )
		{            
			respondToRejectedRequest( iChannel );
     
			return false;
		}     
		  
		iChannel.setState(0);
		
		channel.setKeepAlive( request.isKeepAlive() );		
		  
		OutboundHTTPResponse response = messageFactory.createResponse( iChannel, request );
		  
		try {		   
			if ( servletEngine.service( request.getRequestURI(), request, response ) == null )
				response.sendError( 404, "cannot find " + request.getRequestURI() );
			 
			response.flushBuffer();
			
			// A response with no declared length (-1) has the connection closed, because the
			// client can only find the end of the body when the connection closes.
			if ( response.getContentLength() == -1 )
			{
				iChannel.close();
			}
			
			return true;
		}
		catch( Exception e )
		{			 
			// getMessage escapes the text before newlines become <br>. Swapping that order would
			// escape the <br> tags into literal text.
			returnErrorResponse( request, response, Strings.replace(getMessage(e), "\n", "<br>"), 500 );						  
		}	      
		 
		return false;
	}
	
	private void respondToRejectedRequest( IChannel channel )
		throws IOException
	{
		// A null response means there is nothing to send back, so the channel is closed and the
		// rejection is logged.
		OutboundHTTPResponse response = messageFactory.createResponse( channel, null );
		
		if ( response == null )
		{
			channel.close();
			
			if ( Log.isLogging(HTTP_EVENT) )
			{
				Log.log(HTTP_EVENT, "request rejected from: " + channel.getRemoteXURL() );
			}
		}
		else
		{
			response.flushBuffer();
		}
	}
	
	private void returnErrorResponse( InboundHTTPRequest request, OutboundHTTPResponse response, String message, int statusCode )
		throws IOException
	{
		// Status, stream reset and content type are all set before the body is written.
		response.setStatus( statusCode );
		response.resetStreams();			

        response.setContentType( "text/html" );

		HTTPServletUtil.writeContent( request, response, StringEncodings.toProtocolEncoding(message) );

		response.flushBuffer();
	}
	
	private String getMessage( Throwable throwable )
	{
		StringWriter string = new StringWriter();
		
		string.write("<html><body>");
		string.write("<font face=\"Courier\">");
		string.write("<b>");
		// Escaped so that markup inside exception text shows literally on the error page.
		string.write(escapeHTML(throwable.toString()));
		string.write("</b><br><br>");
		string.write("</body></html>");
		
		StringWriter trace = new StringWriter();
		
		throwable.printStackTrace( new PrintWriter(trace) );
		
		string.write(escapeHTML(trace.toString()));
			
		return string.toString();
	}
	
	private static String escapeHTML( String text )
	{
		StringBuffer buffer = new StringBuffer( text.length() );
		
		for ( int i = 0; i < text.length(); i++ )
		{
			char c = text.charAt(i);
			
			switch ( c )
			{
				case '&': buffer.append("&amp;"); break;
				case '<': buffer.append("&lt;"); break;
				case '>': buffer.append("&gt;"); break;
				case '"': buffer.append("&quot;"); break;
				case '\'': buffer.append("&#39;"); break;
				default: buffer.append(c);
			}
		}
		
		return buffer.toString();
	}

	/**
	 * get the server's url
	 * 
	 * @return the url that server is running on
	 */
	public XURL getXURL()
	{
		return xurl;
	}
  	  
	/**
	 * tells server to begin servicing requests
	 */
	public void startup()
		throws IOException
	{
		socketServer.startup();
		
		// Registered only after startup returns, so a failed startup leaves no entry in
		// WebServers.
		WebServers.addWebServer( xurl.getPort(), this );
	}
  
	/**
	 * shutdown the server
	 */
	public void shutdown()
		throws IOException
	{
		servletEngine.shutdown();
		
		socketServer.shutdown();		

		WebServers.removeWebServer( xurl.getPort() );

		if ( Log.isLogging(SHUTDOWN_EVENT) )
		{
			Log.log(SHUTDOWN_EVENT, "webserver server stopped on " + xurl);
		}
	}	
	
	/**
	 * Sets the docbase for this webserver.  The docbase is the local directory that contains content served by the webserver.
	 * 
	 * @param path the local directory path containing content.
	 */
	public void setDocbase( String path )
	{
		try
		{
			// The empty path "" is the root context, and any existing root context is replaced.
			addContext( "", new HTTPContext(path) );
		}
		catch( ServletException e )
		{
		}
	}
	
	public void addWelcomeFile( String filename )
	{
		// Requires an existing root context, such as the one setDocbase creates.
		servletEngine.getContext("").addWelcomeFile(filename);
	}

	/**
	 * Adds a HTTP context at the specified context-path, replacing any existing one.
	 * A context serves http and servlet requests.
	 * 
	 * @param path The context path
	 * @param context
	 * @throws ServletException
	 * @see HTTPContext
	 */
	public void addContext( String path, HTTPContext context )
		throws ServletException
	{
		addContext( path, context, true );
	}

	/**
	 * Adds a HTTP context at the specified context-path.  A context serves http and servlet requests.
	 * 
	 * @param path
	 * @param context
	 * @param replace
	 * @throws ServletException
	 */
	public void addContext( String path, HTTPContext context, boolean replace )
		throws ServletException
	{
		servletEngine.addContext( path, context, replace );
	}

	/**
	 * Removes and returns the context, if one is found, at the specified context-path.
	 * 
	 * @param path
	 * @return A HTTPContext
	 */
	public HTTPContext removeContext( String path )
	{
		return servletEngine.removeContext( path );
	}

	/**
	 * Returns a context, if one is found, at the specified context-path.
	 * 
	 * @param path
	 * @return A HTTPContext
	 */
	public HTTPContext getContext( String path )
	{
		return servletEngine.getContext( path );
	}
	
	/**
	 * Returns all of the HTTP contexts hosted by this servers.
	 * @return an array of HTTPContext objects.
	 */
	public HTTPContext[] getAllContexts()
	{
		return servletEngine.getAllContexts();
	}

	/**
	 * set a connection timeout for HTTP connections channels
	 * 
	 * @param timeout connections time out after timeout has expired
	 */
	public void setTimeout( int timeout )
	{
		this.timeout = timeout;
	}

	public int getTimeout()
	{
		return timeout;
	}

    /**
	 * Sets the timeout value used for all new http webservers
	 */
	 public static void setDefaultTimeout( int timeout )
	 {
		defaultTimeout = timeout;
	 }
	
	public static int getDefaultTimeout()
	{
		return defaultTimeout;
	}
	
	/**
	 * Returns the socket server associated with the webservers.
	 * 
	 * @return A SocketServer instance 
	 */
	public SocketServer getSocketServer()
	{
		return socketServer;
	}
	
	public IMessageFactory getMessageFactory()
	{
		return messageFactory;
	}
	
	public void setMessageFactory(IMessageFactory messageFactory)
	{
		this.messageFactory = messageFactory;
	}	
}
