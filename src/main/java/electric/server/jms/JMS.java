/*
 * Holds the process-wide JMS state: a licence-gated enabled flag, the one provider adapter, and a
 * table of shared connections keyed by factory. Servers and the resource loader both get the
 * adapter through getAdapter and start it if needed. They resolve queue and factory names with
 * findAdminObjects, then build connections, sessions, senders and receivers through the helpers
 * here. The nested loader sends a WSDL request on the named queue and waits for the reply on a
 * temporary queue. enable must succeed before getAdapter is called, and a disable blocks every
 * later enable.
 */
package electric.server.jms;

import electric.glue.IGLUELoggingConstants;
import electric.util.Context;
import electric.util.XURL;
import electric.util.jms.JMSUtil;
import electric.util.license.Enabler;
import electric.util.log.Log;
import electric.util.resourceloader.IResourceLoader;
import electric.util.resourceloader.ResourceLoaders;
import electric.util.string.Strings;
import electric.wsdl.handler.WSDLHandler;
import electric.xml.Document;
import electric.xml.ParseException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.naming.NamingException;

/**
 * The JMS transport: the adapter of the configured provider, the queue and connection factory
 * that a jms: path names, JMS connections and sessions, and the loading of "jms:" resources such
 * as WSDL documents. A professional subsystem: the adapter is given out only once the licence has
 * enabled it.
 */
public final class JMS implements IJMSConstants, IGLUELoggingConstants
{
	/**
	 * how long a WSDL request waits for its reply, in milliseconds
	 */
	private static final long WSDL_TIMEOUT = 60000;

	/**
	 * Set only by enable; getAdapter refuses to hand out the adapter while this is false.
	 */
	private static boolean enabled = false;
	/**
	 * Cleared by disable and never set again, which makes disabling permanent.
	 */
	private static boolean allowEnable = true;
	/**
	 * Whatever setAdapter stored last, or null until then; getAdapter returns it as it is.
	 */
	private static IJMSAdapter adapter;
	/**
	 * Maps each factory to the connection that getQConnection shares for it; nothing here ever
	 * removes an entry.
	 */
	private static final Hashtable connections = new Hashtable();

	static
	{
		// Runs once at class initialisation, so "jms:" names become loadable as soon as this class
		// is loaded.
		ResourceLoaders.addResourceLoader( new Loader() );
	}

	/**
	 * Enables JMS, if the licence allows it.
	 *
	 * @throws IllegalStateException if JMS has been disabled
	 */
	public static void enable()
	{
		if ( enabled )
			return;

		if ( !allowEnable )
			throw new IllegalStateException( "JMS cannot be enabled once it is disabled" );

		// The licence check decides; a false result leaves JMS off but lets a later call try
		// again.
		enabled = Enabler.enable();
	}

	/**
	 * Disables JMS for good.
	 */
	public static void disable()
	{
		enabled = false;
		allowEnable = false;
		Log.log( WARNING_EVENT, "JMS disabled" );
	}

	public static void setAdapter( IJMSAdapter adapter )
	{
		JMS.adapter = adapter;
	}

	/**
	 * @throws IllegalStateException if JMS is not enabled
	 */
	public static IJMSAdapter getAdapter()
	{
		if ( !enabled )
			throw new IllegalStateException( "JMS is disabled" );

		return adapter;
	}

	/**
	 * Returns the names of the connection factory and of the queue: the given ones, or when none
	 * are given the default factory and the first segment of the path, so both "/demo" and
	 * "/demo/system" name the queue "demo".
	 */
	public static String[] findAdminObjects( String queue, String factory, String path )
	{
		// A given queue keeps the given factory as it is, even a null one; only when no queue is
		// given is the factory replaced by the default.
		if ( queue == null )
		{
			String name = path.startsWith( "/" ) ? path.substring( 1 ) : path;
			// E.g. path "/demo/system" gives name "demo/system" and queue "demo"; a name with no
			// further '/' is the queue itself.
			queue = name.indexOf( '/' ) == -1 ? name : name.substring( 0, name.indexOf( '/' ) );
			factory = QUEUE_CONNECTION_FACTORY;
		}

		return new String[]{ factory, queue };
	}

	/**
	 * @param reuse true for the one connection of the factory that is shared in this process,
	 * false for a new connection
	 */
	public static QueueConnection getQConnection( QueueConnectionFactory factory, boolean reuse ) throws JMSException
	{
		if ( !reuse )
			return factory.createQueueConnection();

		// The lock makes the lookup and the put one step, so two callers never create two shared
		// connections for the same factory.
		synchronized( connections )
		{
			QueueConnection connection = (QueueConnection) connections.get( factory );
			if ( connection == null )
			{
				connection = factory.createQueueConnection();
				connections.put( factory, connection );
			}

			return connection;
		}
	}

	/**
	 * @return a session that is not transacted and acknowledges automatically
	 */
	public static QueueSession createQSession( QueueConnection connection ) throws JMSException
	{
		// With auto acknowledge, a message counts as consumed once receive returns it or the
		// listener returns.
		return connection.createQueueSession( false, Session.AUTO_ACKNOWLEDGE );
	}

	public static QueueSender createSender( QueueSession session, Queue queue ) throws JMSException
	{
		return session.createSender( queue );
	}

	public static QueueReceiver createReceiver( QueueSession session, Queue queue, String selector ) throws JMSException
	{
		return session.createReceiver( queue, selector );
	}

	/**
	 * Loads WSDL documents by "jms:" name, such as "jms:///demo/echo.wsdl", from the JMS server on
	 * the queue that the path names: the request carries the name in its wsdlRequest property and
	 * is answered on a temporary queue. Port addresses that are only paths become the name less
	 * ".wsdl", as over HTTP. The context may name the queue and factory as a proxy context does.
	 */
	private static final class Loader implements IResourceLoader
	{
		public byte[] loadResource( String name, Context context ) throws IOException
		{
			// Only "jms:" names are handled; for every other name this loader returns null.
			if ( !name.startsWith( "jms:" ) )
				return null;

			// The queue and factory come from the context's jmsQueue and jmsQueueConnectionFactory
			// properties. Without jmsQueue, both are derived from the endpoint of the url's path,
			// and any factory the context gives is ignored.
			String[] names = findAdminObjects( (String) Context.getProperty( context, "jmsQueue" ), (String) Context.getProperty( context, "jmsQueueConnectionFactory" ), Strings.getEndpoint( new XURL( name ).getFile() ) );
			QueueConnection connection = null;

			try
			{
				IJMSAdapter adapter = getAdapter();
				// startup always gets a context: an empty one when none was given.
				if ( !adapter.isStarted() )
					adapter.startup( context == null ? new Context() : context );

				// A new, unshared connection on a factory that must already exist, so closing it
				// in finally leaves the shared connections alone.
				connection = getQConnection( adapter.getQueueConnectionFactory( names[ 0 ], false ), false );
				QueueSession session = createQSession( connection );
				TemporaryQueue replies = session.createTemporaryQueue();
				BytesMessage request = session.createBytesMessage();
				request.setJMSReplyTo( replies );
				request.setStringProperty( WSDL_REQUEST, name );
				// The connection must be started before receive, or no reply would be delivered to
				// this session.
				connection.start();
				createSender( session, adapter.getQueue( names[ 1 ], false ) ).send( request );
				// Waits at most WSDL_TIMEOUT, 60000 ms or one minute, for the server's answer on
				// the temporary queue.
				BytesMessage reply = (BytesMessage) session.createReceiver( replies ).receive( WSDL_TIMEOUT );

				if ( reply == null )
					throw new FileNotFoundException( "no reply over JMS for " + name );

				// The server marks a missing document with this property, and its value becomes
				// the exception message.
				if ( reply.propertyExists( WSDL_NOT_FOUND ) )
					throw new FileNotFoundException( name + ": " + reply.getStringProperty( WSDL_NOT_FOUND ) );

				Document wsdl = new Document( JMSUtil.getMessageBytes( reply ) );
				WSDLHandler.setEndpoints( wsdl.getRoot(), Strings.head( name, '.' ) );
				return wsdl.getByteArray().getBytes();
			}
			catch( JMSException | NamingException | ParseException e )
			{
				// JMS, naming and parse failures all surface as IOException, the only checked
				// exception loadResource declares.
				throw new IOException( "cannot load " + name + " over JMS: " + e );
			}
			finally
			{
				try
				{
					// Closing the connection also closes its session and deletes the temporary
					// reply queue. A failure to close is ignored so it cannot replace the result
					// or the first exception.
					if ( connection != null )
						connection.close();
				}
				catch( JMSException e )
				{
				}
			}
		}
	}
}
