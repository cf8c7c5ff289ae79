/*
 * Contract for one step of the console's dispatch chain: return true once the response is written
 * or forwarded, false to let the next handler try.
 */
package electric.console.handler;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IConsoleHandler
{
  public boolean handle(String path, Hashtable query, ServletContext context, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException;

}
