/*
 * The plug-in point that ServerManager calls on every start to add its servers.
 */
package electric.application.web.servers;

/**
 * Adds to a server manager the servers its application's configuration asks for.
 */
public interface IServerFactory
{
  void addManagedServers( ServerManager manager );
}
