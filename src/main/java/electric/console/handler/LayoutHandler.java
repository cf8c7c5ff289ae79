/*
 * Answers any request carrying a layout query key, whatever its value, by writing ConsoleConfig's
 * layout document.
 */
package electric.console.handler;

import electric.glue.config.pro.ConsoleConfig;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LayoutHandler implements IConsoleHandler
{
  public boolean handle(String path, Hashtable query, ServletContext context, HttpServletRequest request, HttpServletResponse response ) throws IOException 
  {
     if ( query.get("layout") == null )
        return false;

     // getBytes uses the platform default charset, and no content type is set here.
     response.getOutputStream().write( ConsoleConfig.getLayoutDocument().getBytes() );
     return true;
  }      
}
