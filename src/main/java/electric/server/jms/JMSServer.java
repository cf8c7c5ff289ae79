/*
 * Serves one queue. start gets and starts the adapter, opens a dedicated connection, makes this
 * object the listener of a receiver that takes only requests, and registers the server in Servers.
 * Each message is wrapped in a JMSRequest and passed to the WSDL or SOAP handler, which answers
 * through that request.
 */
package electric.server.jms;

import electric.glue.IGLUELoggingConstants;
import electric.server.IServer;
import electric.server.Servers;
import electric.server.jms.wsdl.JMSToWSDL;
import electric.soap.jms.handler.JMSToSOAP;
import electric.util.Context;
import electric.util.XURL;
import electric.util.log.Log;
import electric.util.string.Strings;

import java.net.MalformedURLException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.QueueConnection;
import javax.naming.NamingException;

/**
 * A SOAP server on the JMS queue that its url names: it answers the SOAP and WSDL requests on the
 * queue for the services below its registry root. With url "jms:///demo" and root "/", the
 * service published at "echo" is "jms:///demo/echo", served on queue "demo".
 */
public final class JMSServer implements IServer, MessageListener, IJMSConstants, IGLUELoggingConstants
{
	/**
	 * Replies may come back on the request queue, so only requests are taken from it.
	 */
	private static final String REQUESTS = SERVICE_URN + " IS NOT NULL OR " + WSDL_REQUEST + " IS NOT NULL";

	/**
	 * the name of the connection factory of the queue
	 */
	public final String queueConnFactName;
	private final String queueName;
	private final XURL path;
	private final String root;
	private QueueConnection connection;

	/**
	 * @param root the registry path of the services, "/" if null
	 */
	public JMSServer( String url, String root ) throws MalformedURLException
	{
		this.path = new XURL( url );
		this.root = root == null ? "/" : root;
		String[] names = JMS.findAdminObjects( null, null, path.getFile() );
		queueConnFactName = names[ 0 ];
		queueName = names[ 1 ];
	}

	public String toString()
	{
		return "JMSServer( path=" + path + ", root=" + root + " )";
	}

	/**
	 * Creates the queue and the connection factory if the provider lacks them, listens on the
	 * queue and adds the server to Servers.
	 */
	public synchronized void start() throws JMSException, NamingException
	{
		IJMSAdapter adapter = JMS.getAdapter();
		if ( !adapter.isStarted() )
			adapter.startup( Context.application() );

		// The server's own connection rather than the shared one, so stop can close it without
		// affecting anything else.
		connection = JMS.getQConnection( adapter.getQueueConnectionFactory( queueConnFactName, true ), false );
		// The listener is set before the connection starts, so no message arrives before it is in
		// place.
		JMS.createReceiver( JMS.createQSession( connection ), adapter.getQueue( queueName, true ), REQUESTS ).setMessageListener( this );
		connection.start();
		Servers.addServer( path.toString(), this );
	}

	public synchronized void stop() throws JMSException
	{
		// Closing the connection stops delivery and closes the session and receiver made in start.
		connection.close();
	}

	QueueConnection getConnection()
	{
		return connection;
	}

	public void onMessage( Message message )
	{
		JMSRequest request = new JMSRequest( this, (BytesMessage) message );

		try
		{
			// Messages with wsdlRequest go to the WSDL handler. All others, which the selector
			// limits to those with serviceURN, go to SOAP.
			if ( message.propertyExists( WSDL_REQUEST ) )
				new JMSToWSDL().handle( request );
			else
				new JMSToSOAP().handle( request );
		}
		catch( Throwable e )
		{
			if ( Log.isLogging( EXCEPTION_EVENT ) )
				Log.log( EXCEPTION_EVENT, e );
		}
	}

	// from IServer

	public String getType()
	{
		return "soap/jms";
	}

	public String getRoot()
	{
		return root;
	}

	public XURL getPath()
	{
		return path;
	}

	/**
	 * @param path a url at this server or its file part, e.g. "jms:///demo/echo" or "/demo/echo"
	 * @return the registry path, e.g. "/echo", or null if the path is not below the server
	 */
	public String getLocalPath( String path )
	{
		try
		{
			String file = new XURL( path ).getFile();
			String prefix = this.path.getFile();
			return file.startsWith( prefix ) ? Strings.splice( root, file.substring( prefix.length() ) ) : null;
		}
		catch( MalformedURLException e )
		{
			// A path that is not a valid url counts as not below this server.
			return null;
		}
	}
}
