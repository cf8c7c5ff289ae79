/*
 * Creates one ManagedJMSServer for each "jmsSoapServer" element in the application config and
 * registers it with the ServerManager, keyed by its resolved URL.
 */
package electric.application.web.servers.jms;

import electric.application.web.servers.IServerFactory;
import electric.application.web.servers.ServerManager;
import electric.glue.config.IGLUEConfigConstants;
import electric.util.string.Strings;
import electric.xml.Element;
import electric.xml.Elements;

public final class JMSServerFactory implements IServerFactory, IGLUEConfigConstants {
	// adds all the managed servers
	public void addManagedServers( ServerManager manager ) {
		Elements elements = manager.getApplication().getConfig().getElements( "jmsSoapServer" );
		while( elements.hasMoreElements() ) {
			Element element = elements.next();
			addManagedServer( manager, element );
		}
	}

	private void addManagedServer( ServerManager manager, Element server ) {
		// Every "$APPNAME" token in the configured url is replaced with the application name, so
		// "jms/$APPNAME/in" in an application named "shop" becomes "jms/shop/in". That resolved
		// string is both the server's URL and its key in the manager.
		String url = Strings.replace( server.getString( "url" ), "$APPNAME", manager.getApplication().getAppName() );
		String registryPath = server.getString( "registryPath" );
		manager.add( url, new ManagedJMSServer( manager, url, registryPath ) );
	}

}
