/*
 * Delegates to java.util.Base64: encoding uses the basic encoder, which adds no line breaks, and
 * decoding uses the MIME decoder.
 */
package electric.util.string;

/**
 * Base64 text of bytes, as in MIME.
 */
public final class Base64
{
	public static String toBase64( byte[] bytes )
	{
		return java.util.Base64.getEncoder().encodeToString( bytes );
	}

	/**
	 * Line breaks and other characters outside the alphabet are skipped.
	 */
	public static byte[] fromBase64( String text )
	{
		return java.util.Base64.getMimeDecoder().decode( text );
	}
}
