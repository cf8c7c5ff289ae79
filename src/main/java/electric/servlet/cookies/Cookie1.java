/*
 * Parses a version-1 Cookie header into servlet Cookie objects, and formats a single cookie back
 * into a version-1 header value. getCookies reads name=value pairs from a Lex that stands just
 * after the $Version attribute, and gives each following $ attribute to the cookie before it.
 * toString writes the name, quoted value and version, then only the attributes the cookie has set.
 */
package electric.servlet.cookies;

import electric.util.array.ArrayUtil;
import electric.util.lex.Lex;
import electric.util.string.Strings;

import java.io.IOException;

import javax.servlet.http.Cookie;

/**
 * Version 1 cookies (RFC 2109): quoted values, and attributes such as $Path that apply to the
 * cookie before them.
 */
final class Cookie1
{
	/**
	 * reads the cookies that follow the $Version attribute
	 */
	static Cookie[] getCookies( Lex lex, String version ) throws IOException
	{
		// The version goes through stripQuotes before parsing; text that is not a number makes
		// parseInt throw NumberFormatException before any cookie is read.
		int number = Integer.parseInt( Strings.stripQuotes( version ) );
		Cookie[] cookies = new Cookie[ 0 ];

		for( ;; )
		{
			String name = lex.readToken();
			lex.readToken( "=" );
			String value = Strings.stripQuotes( lex.readToken() );

			// A $Path or $Domain attribute goes to the most recently added cookie. One that comes
			// before any cookie, and any other $ name, is read and dropped.
			if( !name.startsWith( "$" ) )
			{
				Cookie cookie = new Cookie( name, value );
				cookie.setVersion( number );
				cookies = (Cookie[]) ArrayUtil.addElement( cookies, cookie );
			}
			else if( cookies.length > 0 && name.equalsIgnoreCase( "$Path" ) )
				cookies[ cookies.length - 1 ].setPath( value );
			else if( cookies.length > 0 && name.equalsIgnoreCase( "$Domain" ) )
				cookies[ cookies.length - 1 ].setDomain( value );

			// The loop ends only at end of input. Otherwise the token after the value is read and
			// thrown away as the separator, whatever character it is.
			if( lex.eof() )
				return cookies;

			lex.readToken();
		}
	}

	static String toString( Cookie cookie )
	{
		StringBuffer buffer = new StringBuffer();

		// The value is always quoted. For example, name a, value b and version 1 give a="b";
		// Version=1.
		buffer.append( cookie.getName() ).append( "=\"" ).append( cookie.getValue() ).append( "\"; Version=" ).append( cookie.getVersion() );

		if( cookie.getComment() != null )
			buffer.append( "; Comment=\"" ).append( cookie.getComment() ).append( '"' );

		// A negative max age, meaning no age was set, is left out of the header.
		if( cookie.getMaxAge() >= 0 )
			buffer.append( "; Max-Age=" ).append( cookie.getMaxAge() );

		if( cookie.getPath() != null )
			buffer.append( "; Path=\"" ).append( cookie.getPath() ).append( '"' );

		if( cookie.getDomain() != null )
			buffer.append( "; Domain=\"" ).append( cookie.getDomain() ).append( '"' );

		if( cookie.getSecure() )
			buffer.append( "; Secure" );

		return buffer.toString();
	}
}
