/*
 * Writes a packaged console file named by the resource query parameter after checking its path;
 * rejected paths get a 404 but still count as handled.
 */
package electric.console.handler;

import electric.console.ConsoleServlet;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourceHandler implements IConsoleHandler
{
  public boolean handle(String path, Hashtable query, ServletContext context, HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
  {
     if ( query.get( "resource") == null )
        return false;

     // Only the first value is used, so resource=a&resource=b serves a.
     String[] resourcePath = (String[])query.get( "resource");         
     if ( !isRelativeResourcePath( resourcePath[0] ) )
     {
        response.sendError( HttpServletResponse.SC_NOT_FOUND );
        return true;
     }
     ConsoleServlet.loadResource( resourcePath[0], context, response );
     return true;
  }

  /**
   * Accepts only relative paths that do not step out of the resource root.
   */
  private static boolean isRelativeResourcePath( String path )
  {
     // A leading slash, a backslash, a colon or a percent sign rejects the path outright, so
     // absolute, drive-style and percent-encoded forms never reach loadResource.
     if ( path.startsWith( "/" ) || path.indexOf( '\\' ) >= 0 || path.indexOf( ':' ) >= 0 || path.indexOf( '%' ) >= 0 )
        return false;

     // Any segment equal to .. also rejects it: console/../x fails, while console/glue/a..b.swf
     // passes because only whole segments are compared.
     String[] segments = path.split( "/" );
     for ( int i = 0; i < segments.length; i++ )
        if ( segments[ i ].equals( ".." ) )
           return false;

     return true;
  }
  
}
