/*
 * Connects the JMS layer to a TIBCO EMS server through its admin API and JNDI. startup reads the
 * server URL, credentials and optional SSL parameters from the context, opens a TibjmsAdmin
 * session and derives JNDI properties from the same URL. getQueue and getQueueConnectionFactory
 * can first create the destination or factory on the server and then look it up through JNDI, so
 * startup must run before either of them. shutdown only drops the admin reference, which is what
 * isStarted checks.
 */
package electric.server.jms.tibco;

import com.tibco.tibjms.admin.ConnectionFactoryInfo;
import com.tibco.tibjms.admin.QueueInfo;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;
import com.tibco.tibjms.admin.TibjmsAdminNameExistsException;

import electric.glue.IGLUELoggingConstants;
import electric.server.jms.IJMSAdapter;
import electric.util.Context;
import electric.util.jms.JMSUtil;
import electric.util.log.Log;

import java.util.Hashtable;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.naming.NamingException;

public class TibcoAdapter implements IJMSAdapter, IGLUELoggingConstants {
	public static final String SERVERURL = "tibcoServerURL";
	public static final String USERNAME = "tibcoServerUsername";
	public static final String PASSWORD = "tibcoServerPassword";
	public static final String SSLPARAMS = "tibcoConnectionSSLParams";
	
	/**
	 * Defaults used when the startup context has no matching property; the URL also feeds the JNDI
	 * provider URL built in getJNDIProperties.
	 */
	private String serverURL = "tcp://localhost:7222";
	private String username = "admin";
	private String password = null;
	private Map sslParams = null;
	
	private Context context;
	private Hashtable jndiProps;
	private TibjmsAdmin admin;

	public void startup( Context context ) throws JMSException, NamingException {
		this.context = context;
		this.serverURL = (String)Context.getProperty( context, SERVERURL, serverURL );
		this.username = (String)Context.getProperty( context, USERNAME, username );
		this.password = (String)Context.getProperty( context, PASSWORD, password );
		// There is no default: a null map selects the three-argument admin constructor below, and
		// the same value, null or not, is passed to each connection factory created later.
		sslParams = (Map)Context.getProperty( context, SSLPARAMS );
		try {
			if ( sslParams != null ) {
				admin = new TibjmsAdmin( serverURL, username, password, sslParams );
			} else {
				admin = new TibjmsAdmin( serverURL, username, password );
			}
		} catch ( TibjmsAdminException e ) {
			if ( Log.isLogging( EXCEPTION_EVENT ) ) {
				Log.log( EXCEPTION_EVENT, e );
			}
			throw new JMSException( "unable to create TIBCO admin object due to exception - " + e.toString() );
		}
		// Auto-save is turned on so that configuration changes made later through getQueue and
		// getQueueConnectionFactory are saved by the admin.
		admin.setAutoSave( true );
		Hashtable jndiOverrides = (Hashtable)context.getProperty( "jndiProperties" );
		
		// Built only after serverURL has been read, so the provider URL matches the admin
		// connection; any caller-supplied jndiProperties are then merged with these derived
		// entries.
		jndiProps = getJNDIProperties();
		if ( jndiOverrides != null ) {
			JMSUtil.mergeProps( jndiOverrides, jndiProps );
		}
	}

	public void shutdown() throws JMSException, NamingException {
		// Only the reference is dropped and no close call is made; isStarted returns false
		// afterwards.
		admin = null;
	}
	
	public boolean isStarted() {
		return admin != null;
	}
	
	public Context getStartupContext() {
		return context;
	}	
	
	public Queue getQueue( String name, boolean createIfNotExists ) throws JMSException, NamingException {
		// if not exists create and bind
		if ( createIfNotExists ) {
			QueueInfo queue = new QueueInfo( name );
			// If the queue already exists, createQueue throws the name-exists exception, which is
			// ignored, and bindQueue is skipped, so the existing queue keeps whatever JNDI binding
			// it has. New queues are bound under a JNDI name equal to the queue name, which the
			// lookup below relies on.
			try {
				admin.createQueue( queue );
				admin.bindQueue( name, name );
			} catch ( TibjmsAdminNameExistsException e ) {
			} catch ( TibjmsAdminException e ) {
				if ( Log.isLogging( EXCEPTION_EVENT ) ) {
					Log.log( EXCEPTION_EVENT, e );
				}
				throw new JMSException( "unable to create Queue using TIBCO admin due to exception - " + e.toString() );
			}
		}
			
		// Runs whether or not creation was requested, so with createIfNotExists false the queue
		// must already be bound in JNDI under this name.
		return JMSUtil.lookupQ( name, jndiProps );
	}
	
	public QueueConnectionFactory getQueueConnectionFactory( String name, boolean createIfNotExists ) throws JMSException, NamingException {
		if ( createIfNotExists ) {
			// factory type 1 is a queue connection factory
			ConnectionFactoryInfo qconf = new ConnectionFactoryInfo( serverURL, "", 1, sslParams );
			
			// As with queues, an existing factory of this name is reused without error; a new one
			// points at the same server URL and SSL parameters as the admin session.
			try {
				admin.createConnectionFactory( name, qconf );
			} catch ( TibjmsAdminNameExistsException e ) {
			} catch ( TibjmsAdminException e ) {
				if ( Log.isLogging( EXCEPTION_EVENT ) ) {
					Log.log( EXCEPTION_EVENT, e );
				}
				throw new JMSException( "unable to create QueueConnectionFactory using TIBCO admin due to exception - " + e.toString() );
			}
		}

		return JMSUtil.lookupQConnFactory( name, jndiProps );
	}

	public String getClassName() {
		return "com.tibco.tibjms.naming.TibjmsInitialContextFactory";
	}

	public String getProviderName() {
		return "TIBCO Enterprise";
	}
	
	private Hashtable getJNDIProperties() {
		Hashtable props = new Hashtable();
		props.put( "java.naming.factory.initial", "com.tibco.tibjms.naming.TibjmsInitialContextFactory" );
		int schemeEnd = serverURL.indexOf( "://" );
		String hostPort = schemeEnd >= 0 ? serverURL.substring( schemeEnd + 3 ) : serverURL;
		props.put( "java.naming.provider.url", "tibjmsnaming://" + hostPort );
		return props;
	}
}
