/*
 * Converts between cookie header strings and servlet Cookie objects. Parsing uses the version 1
 * rules when the text starts with "$Version" and the version 0 rules otherwise. Formatting chooses
 * by the cookie's own version. Lookup by name is a linear scan.
 */
package electric.servlet.cookies;

import electric.util.lex.Lex;

import javax.servlet.http.Cookie;

/**
 *  This class provides a utilty to convert 
 *  string to servlet cookie and back.
 *  
 *  it supports both version 0 cookies 
 *  and version 1 cookies.
 *
 *	@see Cookie0
 *	@see Cookie1
 */

public final class Cookies
{

    /**
     *  return the first cookie or null if the cookie wasn't found.  
     */

    public static Cookie getCookie( Cookie[] cookies, String name )
    {
        if( cookies == null )
            return null;

        // Returns the first match in array order, so a later cookie with the same name is never
        // returned. A null name matches nothing.
        for( int i=0; i<cookies.length; i++ )
        {
            if( cookies[ i ].getName().equals( name ))
                return cookies[ i ];
        }

        return null;
    }
    
    public static Cookie[] getCookies( String string )
    {
        try
        {
            //57 are the lexer option flags
            Lex lex = new Lex( string, ";,=", 57 );
            lex.skipWhitespace();
    
            // Checks the next eight characters, the length of "$Version", without consuming them,
            // so the version 0 path still sees the whole input.
            if( "$Version".equals( lex.peekString( 8 )))
            {
                //read version
                lex.readToken( "$Version" );
                lex.readToken( "=" );
                String version = lex.readToken();
                // Discards the separator token after the version value, so Cookie1 starts at the
                // first cookie name.
                lex.readToken();
                return Cookie1.getCookies( lex, version );
            }
            else
                return Cookie0.getCookies( lex );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }
    
 
    public static String toString( Cookie cookie )
    {
        return( cookie.getVersion() == 0 ) ? Cookie0.toString( cookie ) :
                                             Cookie1.toString( cookie );
    }
}
