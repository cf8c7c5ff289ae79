/*
 * Forwards every request that has path info to the same path beneath a configurable prefix in this
 * web application. This makes it the catch-all at the end of the dispatch chain.
 */
package electric.console.handler;

import electric.console.ConsoleServlet;
import electric.glue.config.IGLUEConfigConstants;
import electric.util.string.Strings;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServiceHandler implements IConsoleHandler, IGLUEConfigConstants
{
  private String soapServletContext;
  
  public ServiceHandler( ConsoleServlet consoleServlet )
  {
     // Read once from the console servlet's init parameters; when the parameter is absent, the
     // prefix is the application root.
     soapServletContext = consoleServlet.getInitParameter( "soapServletContext" );
     
     if ( soapServletContext == null )
        soapServletContext = "/";     
  }
  
  public boolean handle(String path, Hashtable query, ServletContext context, HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
  {
     if ( path == null )
        return false;
                 
     // Strings.splice joins the prefix and the path info, and forward hands the original request
     // and response to that target.
     RequestDispatcher requestDispatcher = context.getRequestDispatcher( Strings.splice( soapServletContext, path ) );
     requestDispatcher.forward( request, response );
     return true;
  }
}
