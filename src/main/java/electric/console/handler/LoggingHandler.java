/*
 * A console handler that switches one log event on or off from the query and writes back the
 * event's current state.
 */
package electric.console.handler;

import electric.util.log.Log;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ?logging=EVENT starts the logging of that event, ?logging=EVENT&stop stops it; the answer is
 * whether the event is logged now.
 */
public class LoggingHandler implements IConsoleHandler
{
  public boolean handle( String path, Hashtable query, ServletContext context, HttpServletRequest request, HttpServletResponse response ) throws IOException
  {
     // Query values are string arrays and only the first is used, so ?logging=SOAP&logging=HTTP
     // acts on SOAP alone.
     String[] events = (String[])query.get( "logging" );
     // False means this handler did not handle the request.
     if ( events == null )
        return false;

     if ( query.get( "stop" ) == null )
        Log.startLogging( events[ 0 ] );
     else
        Log.stopLogging( events[ 0 ] );

     response.setContentType( "text/plain" );
     // The response body looks like SOAP=true.
     response.getWriter().write( events[ 0 ] + "=" + Log.isLogging( events[ 0 ] ) );
     return true;
  }
}
