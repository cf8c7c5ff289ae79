/*
 * Serves the console's main page for a bare request to the servlet root, and declines everything
 * else so later handlers can try it.
 */
package electric.console.handler;

import electric.console.ConsoleServlet;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefaultHandler implements IConsoleHandler
{
  public boolean handle(String path, Hashtable query, ServletContext context, HttpServletRequest request, HttpServletResponse response ) throws IOException 
  {
     // Null, empty and "/" path info all count as the root; any query key at all passes the
     // request on.
     if ( (path == null || path.equals( "/" ) || path.equals( "" ))  && query.isEmpty() )
     {
        ConsoleServlet.loadResource( "console/console.html", context, response );
        return true;        
     }
     
     return false;
  } 
}
