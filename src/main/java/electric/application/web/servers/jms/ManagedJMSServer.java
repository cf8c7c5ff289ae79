/*
 * A managed object that builds and starts a JMS server for a URL and registry path on begin and
 * stops it on end, logging each step under the deployment event.
 */
package electric.application.web.servers.jms;

import electric.application.web.managed.ManagedObject;
import electric.application.web.servers.ServerManager;
import electric.server.jms.JMSServer;
import electric.util.log.Log;

/**
 * A JMS SOAP server of a web application (a jmsSoapServer of its configuration), started and
 * stopped with the application.
 */
public final class ManagedJMSServer extends ManagedObject {
	private String url;
	private String registryPath;
	private JMSServer server;

	public ManagedJMSServer( ServerManager manager, String url, String registryPath ) {
		super( manager );
		this.url = url;
		this.registryPath = registryPath;
	}

	public void begin() throws Throwable {
		try {
			// A new server is built on every begin, so a restart gets a fresh instance.
			server = new JMSServer( url, registryPath );
			server.start();
			if ( Log.isLogging( DEPLOY_EVENT ) ) {
				Log.log( DEPLOY_EVENT, getAppName() + ": started jms server " + url );
			}
		}
		catch ( Throwable ex ) {
			if ( Log.isLogging( ERROR_EVENT ) ) {
				Log.log( ERROR_EVENT, getAppName() + ": could not start jms server " + url, ex );
			}
			// Rethrown after logging, so the caller of begin still sees the failure.
			throw ex;
		}
	}

	public void end() throws Throwable {
		// Relies on an earlier begin having set server; if begin failed before the assignment,
		// server is still null here.
		server.stop();
		if ( Log.isLogging( DEPLOY_EVENT ) ) {
			Log.log( DEPLOY_EVENT, getAppName() + ": stopped jms server " + url );
		}
	}
}
