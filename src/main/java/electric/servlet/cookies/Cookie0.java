/*
 * Parses version 0 cookie header text into servlet Cookie objects, and formats a Cookie back into
 * a header value with an expiry date, path, domain and secure flag. Both directions are static.
 * Date formatting goes through one shared formatter that the static initializer creates before any
 * call can use it.
 */
package electric.servlet.cookies;

import electric.util.array.ArrayUtil;
import electric.util.lex.Lex;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.Cookie;

final class Cookie0
{
        /**
         * One SimpleDateFormat is shared by all threads, and that class is not thread safe, so
         * every use goes through format, which locks it.
         */
        private static SimpleDateFormat dateFormatter;
        
        
        static
        {
            initDateFormatter();
        }        
    

    /**
     * Reads "name=value" pairs separated by ";" until the lexer reports end of input, and grows
     * the array by one for each pair. For example, "a=1; b=2" gives two cookies, in the order they
     * appear.
     */
    static Cookie[] getCookies( Lex lex ) throws IOException
    {
        Cookie[] cookies = new Cookie[ 0 ];

        for( ;; )
        {
            String name = lex.readToken();
            lex.readToken( "=" );
            String value = lex.readToken();

            cookies = (Cookie[])ArrayUtil.addElement( cookies, new Cookie( name, value ) );

            if( lex.eof() )
                return cookies;

            // A pair that does not end the input must be followed by ";" before the next name is
            // read.
            lex.readToken( ";" );
        }
    }
        
        
    static String toString( Cookie cookie )
    {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append( cookie.getName() ).
               append( '=' ).
               append( cookie.getValue() );

        // A max age of 0 or more becomes an absolute expiry, and a negative age leaves expires
        // out. For example, 3600 gives now plus 3,600,000 ms. The 1000L keeps the product in long
        // arithmetic, so large ages do not overflow int.
        if( cookie.getMaxAge() >= 0 )
        {
			Date date = new Date( cookie.getMaxAge() * 1000L + System.currentTimeMillis() );
                                
			buffer.append( ( "; expires=" ) ).
			       append( format( date ) );
        }

        if( cookie.getPath() != null )
        {        
            buffer.append( "; path=" ).
                   append( cookie.getPath() );
        }    

        if( cookie.getDomain() != null )
        {
            buffer.append( "; domain=" ).
                   append( cookie.getDomain() );
        }   

        if( cookie.getSecure() )
            buffer.append( "; secure" );

        return buffer.toString();     
    }
    
    
    private static void initDateFormatter()
    {
        // US locale and GMT keep the day and month names in English and the time zone fixed,
        // whatever the server's defaults.
        dateFormatter = new SimpleDateFormat( "EEEEE, dd-MMM-yy HH:mm:ss z", Locale.US );
        dateFormatter.setTimeZone( TimeZone.getTimeZone( "GMT" ));
    }    
    
    
    private static String format( Date date )
    {
        synchronized( dateFormatter )
        {
            return dateFormatter.format( date );
        }
    }    
}
