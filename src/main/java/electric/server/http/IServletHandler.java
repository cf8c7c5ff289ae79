/*
 * Interface for pluggable request handlers of a ServletServer: each is initialized with the server
 * and then offered requests, returning whether it handled them.
 */
package electric.server.http;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves some of the requests reaching a ServletServer.
 */
public interface IServletHandler
{
	void init( ServletServer server ) throws ServletException;

	/**
	 * @return true if the request was served, false to offer it to the next handler
	 */
	boolean service( ServletServer server, HttpServletRequest request, HttpServletResponse response )
		throws ServletException, IOException;
}
