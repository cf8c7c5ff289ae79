package electric.application.web.servers;

import electric.application.web.WebApplication;
import electric.application.web.managed.ObjectManager;
import electric.util.classloader.ClassLoaders;

/**
 * Manages the servers of a web application other than its web servers, such as JMS SOAP servers:
 * on start each server factory in the build adds the servers of the configuration.
 */
public final class ServerManager extends ObjectManager
{
  private static final String[] FACTORIES = { "electric.application.web.servers.jms.JMSServerFactory" };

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
    for( int i = 0; i < FACTORIES.length; i++ )
    {
      Class factory;

      try
      {
        factory = ClassLoaders.loadClass( FACTORIES[ i ] );
      }
      catch( ClassNotFoundException e )
      {
        continue;
      }

      ((IServerFactory) factory.getDeclaredConstructor().newInstance()).addManagedServers( this );
    }

    super.start();
  }
}
