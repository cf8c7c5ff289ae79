/*
 * An object manager whose managed objects are servers. On each start, every factory in a fixed
 * list adds its servers first, and then the inherited start runs.
 */
package electric.application.web.servers;

import electric.application.web.WebApplication;
import electric.application.web.managed.ObjectManager;
import electric.application.web.servers.jms.JMSServerFactory;

/**
 * Manages the servers of a web application other than its web servers, such as JMS SOAP servers:
 * on start each server factory adds the servers of the configuration.
 */
public final class ServerManager extends ObjectManager
{
  /**
   * Static, so all managers share it; only the JMS factory is listed.
   */
  private static final IServerFactory[] FACTORIES = { new JMSServerFactory() };

  public ServerManager( WebApplication application )
  {
    super( application );
  }

  public String getObjectType()
  {
    return "servers";
  }

  public void start() throws Exception
  {
    // Factories run before the inherited start, so the servers they add are in place when it runs.
    for( int i = 0; i < FACTORIES.length; i++ )
      FACTORIES[ i ].addManagedServers( this );

    super.start();
  }
}
