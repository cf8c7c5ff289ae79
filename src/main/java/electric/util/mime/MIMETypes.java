/*
 * Holds a process-wide table from lower-cased file extensions to MIME types, filled with common
 * web types when the class loads and extendable at run time.
 */
package electric.util.mime;

import java.util.Hashtable;

/**
 * Maps file extensions to MIME types.
 */
public final class MIMETypes
{
	/**
	 * A Hashtable, so concurrent additions and lookups are synchronized.
	 */
	private static final Hashtable extensionToType = new Hashtable();

	static
	{
		String[] defaults =
		{
			"html", "text/html", "htm", "text/html", "txt", "text/plain", "xml", "text/xml", "wsdl", "text/xml",
			"xsd", "text/xml", "css", "text/css", "js", "application/x-javascript", "gif", "image/gif",
			"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "ico", "image/x-icon",
			"pdf", "application/pdf", "zip", "application/zip", "jar", "application/java-archive",
			"class", "application/java-vm", "swf", "application/x-shockwave-flash"
		};

		// Entries are pairs of extension and type; a later pair or addMimeType call for the same
		// extension replaces the earlier type.
		for( int i = 0; i < defaults.length; i += 2 )
			addMimeType( defaults[ i ], defaults[ i + 1 ] );
	}

	/**
	 * maps the extension, without its dot and in any case, to the type
	 */
	public static void addMimeType( String extension, String type )
	{
		extensionToType.put( extension.toLowerCase(), type );
	}

	/**
	 * @return the type of the extension, or null if it has none
	 */
	public static String getMimeType( String extension )
	{
		// Lookups are lower-cased too, so "JPG" gives "image/jpeg".
		return extension == null ? null : (String) extensionToType.get( extension.toLowerCase() );
	}

	public static String getDefaultMimeType()
	{
		return "application/octet-stream";
	}
}
