/*
 * Stateless string helpers: path splitting and joining, name parts, quote and character stripping,
 * option values, and a reversible %XX escaping for file names. head, tail and getLocalJavaName all
 * split on the last occurrence of a character.
 */
package electric.util.string;

/**
 * String helpers for paths, file names, java names and command-line options.
 */
public final class Strings
{
	// characters a file name may not hold, escaped by toFilename as %XX
	private static final String NOT_IN_FILENAME = "%/\\:*?\"<>|";

	/**
	 * @return the text before the last c, or all of text if it has no c
	 */
	public static String head( String text, char c )
	{
		// Example: head( "a/b/c", '/' ) gives "a/b".
		int index = text.lastIndexOf( c );
		return index == -1 ? text : text.substring( 0, index );
	}

	/**
	 * @return the text after the last c, or all of text if it has no c
	 */
	public static String tail( String text, char c )
	{
		// With no c, lastIndexOf gives -1 and the +1 makes it 0, returning the whole text.
		return text.substring( text.lastIndexOf( c ) + 1 );
	}

	/**
	 * Joins two paths with one '/': "/glue" and "/echo", "/glue/" and "echo" both give
	 * "/glue/echo". A null or empty part gives the other.
	 */
	public static String splice( String head, String tail )
	{
		if ( head == null || head.length() == 0 )
			return tail;

		if ( tail == null || tail.length() == 0 )
			return head;

		// Checking both slashes avoids a doubled or missing '/': "/glue/" and "/echo" drop one
		// slash to give "/glue/echo".
		if ( head.endsWith( "/" ) )
			return tail.startsWith( "/" ) ? head + tail.substring( 1 ) : head + tail;

		return tail.startsWith( "/" ) ? head + tail : head + '/' + tail;
	}

	/**
	 * @return the path up to its last '/', against which a relative path is spliced; "" if it
	 * has none. "http://host/dir/a.wsdl" gives "http://host/dir".
	 */
	public static String getEndpoint( String path )
	{
		int index = path.lastIndexOf( '/' );
		return index == -1 ? "" : path.substring( 0, index );
	}

	/**
	 * @return the extension of the name without its dot, or null if it has none
	 */
	public static String extension( String name )
	{
		int index = name.lastIndexOf( '.' );
		// "archive.tar.gz" gives "gz", and ".profile" gives "profile".
		return index == -1 ? null : name.substring( index + 1 );
	}

	/**
	 * @return text with each "from" replaced by "to"
	 */
	public static String replace( String text, String from, String to )
	{
		// String.replace treats from literally, not as a regular expression.
		return text.replace( from, to );
	}

	/**
	 * @return text without any c
	 */
	public static String stripChar( String text, char c )
	{
		StringBuffer buffer = new StringBuffer();

		for ( int i = 0; i < text.length(); i++ )
			if ( text.charAt( i ) != c )
				buffer.append( text.charAt( i ) );

		return buffer.toString();
	}

	/**
	 * @return the trimmed text without the double quotes around it
	 */
	public static String stripQuotes( String text )
	{
		text = text.trim();

		// The length() > 1 test keeps a lone '"' from counting as both the opening and the closing
		// quote.
		if ( text.length() > 1 && text.startsWith( "\"" ) && text.endsWith( "\"" ) )
			return text.substring( 1, text.length() - 1 );

		return text;
	}

	/**
	 * @return value if text is null, otherwise whether text is "true" or "yes" in any case
	 */
	public static boolean getBoolean( String text, boolean value )
	{
		// Any other non-null text, such as "on" or "1", gives false, not value.
		return text == null ? value : text.trim().equalsIgnoreCase( "true" ) || text.trim().equalsIgnoreCase( "yes" );
	}

	/**
	 * @return the value of option -option, args[ i ]
	 * @throws IllegalArgumentException if there is no args[ i ]
	 */
	public static String getString( String option, String[] args, int i )
	{
		// i is the index of the value, usually just after the option; running past the end throws
		// this message instead of ArrayIndexOutOfBoundsException.
		if ( i >= args.length )
			throw new IllegalArgumentException( "option -" + option + " needs a value" );

		return args[ i ];
	}

	/**
	 * @return the class name without its package: "a.b.C[]" gives "C[]"
	 */
	public static String getLocalJavaName( String name )
	{
		return tail( name, '.' );
	}

	/**
	 * @return the package of the class name, or null if it has none
	 */
	public static String getJavaPackage( String name )
	{
		int index = name.lastIndexOf( '.' );
		// "String" gives null, and "java.util.Vector" gives "java.util".
		return index == -1 ? null : name.substring( 0, index );
	}

	/**
	 * @return text with its first letter in upper case
	 */
	public static String getCapitalized( String text )
	{
		return text.length() == 0 ? text : Character.toUpperCase( text.charAt( 0 ) ) + text.substring( 1 );
	}

	/**
	 * @return name as a file name: each character a file name may not hold, and '%', becomes
	 * %XX (its hex code), so "urn:echo" gives "urn%3Aecho". fromFilename undoes it.
	 */
	public static String toFilename( String name )
	{
		StringBuffer buffer = new StringBuffer();

		for ( int i = 0; i < name.length(); i++ )
		{
			char c = name.charAt( i );

			// 0x100 | c forces three hex digits, so substring( 1 ) keeps exactly two with any
			// leading zero: ':' (0x3A) gives "13a", then "3A". '%' is escaped too, so fromFilename
			// never takes a literal '%' for an escape.
			if ( NOT_IN_FILENAME.indexOf( c ) == -1 )
				buffer.append( c );
			else
				buffer.append( '%' ).append( Integer.toHexString( 0x100 | c ).substring( 1 ).toUpperCase() );
		}

		return buffer.toString();
	}

	/**
	 * @return the name that toFilename turned into filename
	 */
	public static String fromFilename( String filename )
	{
		StringBuffer buffer = new StringBuffer();

		for ( int i = 0; i < filename.length(); i++ )
		{
			char c = filename.charAt( i );

			// A '%' with fewer than two characters after it is copied as is; otherwise the next
			// two characters must be hex, or parseInt throws NumberFormatException.
			if ( c == '%' && i + 2 < filename.length() )
			{
				buffer.append( (char) Integer.parseInt( filename.substring( i + 1, i + 3 ), 16 ) );
				// Skips the two hex digits; the loop's i++ then moves past the last one.
				i += 2;
			}
			else
				buffer.append( c );
		}

		return buffer.toString();
	}
}
