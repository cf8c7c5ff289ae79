/*
 * Parses one Set-Cookie header value into a cookie's name, value, path, domain, version and expiry
 * time.
 */
package electric.http.cookies;

import electric.util.mime.MIMEHeaders;

/**
 * A cookie a client received in a Set-Cookie or Set-Cookie2 header.
 */
public final class ClientCookie
{
	private String name;
	private String value;
	private int version;
	private String path;
	private String domain;
	/**
	 * Milliseconds since the epoch, or -1 for a session cookie.
	 */
	private long expires = -1;

	/**
	 * parses the value of a Set-Cookie header, such as "id=1; Path=/a; Max-Age=60"
	 *
	 * @param defaultPath the path used when the header gives none
	 */
	public ClientCookie( String header, String defaultPath )
	{
		String[] attributes = header.split( ";" );
		path = defaultPath;

		for( int i = 0; i < attributes.length; i++ )
		{
			String attribute = attributes[ i ].trim();
			int equals = attribute.indexOf( '=' );
			String key = equals == -1 ? attribute : attribute.substring( 0, equals ).trim();
			// Values are trimmed and surrounding double quotes removed, so a="x" gives x. An
			// attribute without '=' gets an empty value.
			String text = equals == -1 ? "" : unquote( attribute.substring( equals + 1 ).trim() );

			// The first attribute is always the cookie's own name and value; attributes after it
			// are matched by name, ignoring case.
			if( i == 0 )
			{
				name = key;
				value = text;
			}
			else if( key.equalsIgnoreCase( "path" ) )
				path = text;
			else if( key.equalsIgnoreCase( "domain" ) )
				domain = text;
			else if( key.equalsIgnoreCase( "version" ) )
				version = Integer.parseInt( text );
			else if( key.equalsIgnoreCase( "max-age" ) )
				expires = System.currentTimeMillis() + Long.parseLong( text ) * 1000;
			else if( key.equalsIgnoreCase( "expires" ) && expires == -1 )
				expires = parseDate( text );
		}
	}

	private static String unquote( String text )
	{
		// Requires more than one character, so a lone quote is kept as it is.
		return text.length() > 1 && text.startsWith( "\"" ) && text.endsWith( "\"" ) ? text.substring( 1, text.length() - 1 ) : text;
	}

	private static long parseDate( String date )
	{
		// The date is parsed by MIMEHeaders' Expires-header parsing; a date it rejects with a
		// RuntimeException makes the cookie a session cookie.
		MIMEHeaders headers = new MIMEHeaders();
		headers.setHeader( "Expires", date );

		try
		{
			return headers.getDateHeader( "Expires" );
		}
		catch( RuntimeException e )
		{
			return -1;
		}
	}

	public String toString()
	{
		return name + "=" + value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public int getVersion()
	{
		return version;
	}

	public String getPath()
	{
		return path;
	}

	public String getDomain()
	{
		return domain;
	}

	/**
	 * @return the time the cookie expires, or -1 if it lasts the session
	 */
	public long getExpires()
	{
		return expires;
	}
}
