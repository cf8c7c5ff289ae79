package electric.server;

import electric.util.XURL;

/**
 * A server that makes the services of the registry reachable at an address.
 */
public interface IServer
{
	/**
	 * @return the kind of server, such as "soap/http"
	 */
	String getType();

	/**
	 * @return the registry path the server's paths are relative to, or null for none
	 */
	String getRoot();

	/**
	 * @return the address of the server
	 */
	XURL getPath();

	/**
	 * @return the registry path of a path at this server, or null if it names none
	 */
	String getLocalPath( String path );
}
