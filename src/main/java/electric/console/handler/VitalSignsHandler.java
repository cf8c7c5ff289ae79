/*
 * Answers requests carrying a vitalsignswindow key with a small HTML page that embeds the
 * console's vital signs movie. The movie file is fetched back through this servlet's resource
 * parameter. The serviceURL query value is escaped and passed to the movie as its FlashVars
 * string, in both the OBJECT and EMBED forms.
 */
package electric.console.handler;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VitalSignsHandler implements IConsoleHandler
{
   public boolean handle( String path, Hashtable query, ServletContext context, HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException
   {
      if ( query.get( "vitalsignswindow" ) == null)
         return false;

      // Values from parseQueryString are String arrays, so serviceURL arrives as the array of all
      // its values.
      createVitalSignsWindow( response, query.get( "serviceURL" ));      
      return true;
   }
      
   /**
    * Writes an HTML page embedding the vital signs flash movie
    * for the first of the given service URLs.
    */
   private void createVitalSignsWindow( HttpServletResponse response, Object serviceURLs ) throws IOException
   {
      Object[] array = (Object[])serviceURLs;
      // Only the first value is used; the service= prefix turns the FlashVars string into a
      // name=value pair for the movie.
      String urlParam = "service=" + escapeAttribute( String.valueOf( array[ 0 ] ) );
      PrintWriter writer = response.getWriter();
      
      // Both movie sources are the relative URL console?resource=console/glue/vitalsigns.swf,
      // which comes back through ResourceHandler. urlParam is inserted without quotes, so it must
      // contain no space or quote.
      writer.write(
        "<HTML>" + "\n" +
        "<HEAD>" + "\n" + 
        "<TITLE>Vital Signs</TITLE>" + "\n" +
        "</HEAD>" + "\n" +
      
        "<BODY bgcolor=\"#b4b39a\" leftmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\" onUnload=\"goForm()\">" + "\n" +
        
        "<form action=\"\" name=\"formCloseWindow\" method=\"post\"></form>" + "\n" +
        
        "<OBJECT classid=\"clsid:D27CDB6E-AE6D-11cf-96B8-444553540000\" " +
        "codebase=\"http://download.macromedia.com/pub/shockwave/cabs/flash/" +
        "swflash.cab#version=6,0,0,0\"" + "\n" +
        " WIDTH=\"600\" HEIGHT=\"135\" id=\"vitalsigns\" ALIGN=\"\">" + "\n" +
        
        " <PARAM NAME=movie VALUE=\"console?resource=console/glue/vitalsigns.swf\">" + "\n" +
        
        " <PARAM NAME=FlashVars VALUE=" + urlParam + ">" + "\n" +
        
        " <PARAM NAME=quality VALUE=high>" + "\n" +
        " <PARAM NAME=scale VALUE=exactfit>" + "\n" +
        " <PARAM NAME=bgcolor VALUE=#FFFFFF> " + "\n" +
        
        "  <EMBED" +
        " \tsrc=\"console?resource=console/glue/vitalsigns.swf\"" +
        " \tFlashVars=" + urlParam +
        " \tquality=high scale=exactfit" +
        " \tbgcolor=#FFFFFF" +
        " \tWIDTH=600" +
        " \tHEIGHT=135" +
        " \tNAME=\"vitalsigns\"" +
        " \tALIGN=\"\"" +
        "\tTYPE=application/x-shockwave-flash" +
        "\tPLUGINSPAGE=\"http://www.macromedia.com/go/getflashplayer\">" +
        " </EMBED></OBJECT>" + "\n" +

        "</BODY>" + "\n" +
        "</HTML>" + "\n" 
      );
   }

   /**
    * Encodes every character outside a safe URL set as a numeric
    * character reference, so the value cannot leave the unquoted attribute.
    */
   private static String escapeAttribute( String value )
   {
      // Letters and digits below 128, plus these URL punctuation characters, pass through
      // unchanged; % is kept, so existing percent-encoding survives.
      String safe = "-._~:/?#[]@!$()*+,;=%";
      StringBuffer buffer = new StringBuffer();
      for ( int i = 0; i < value.length(); i++ )
      {
         char c = value.charAt( i );
         if ( ( c < 128 && Character.isLetterOrDigit( c ) ) || safe.indexOf( c ) >= 0 )
            buffer.append( c );
         else
            buffer.append( "&#" ).append( (int) c ).append( ';' );
      }
      return buffer.toString();
   }
}
