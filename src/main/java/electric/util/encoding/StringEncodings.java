/*
 * Converts between strings and bytes in ISO-8859-1, where each character from 0 to 255 is exactly
 * one byte.
 */
package electric.util.encoding;

import java.nio.charset.StandardCharsets;

/**
 * The encoding of HTTP and MIME protocol text: ISO-8859-1.
 */
public final class StringEncodings
{
    public static String getProtocolEncoding()
    {
        return "ISO-8859-1";
    }

    public static byte[] toProtocolEncoding( String string )
    {
        // Characters above 255 cannot be held in ISO-8859-1 and are replaced.
        return string.getBytes( StandardCharsets.ISO_8859_1 );
    }

    public static String fromProtocolEncoding( byte[] bytes )
    {
        return new String( bytes, StandardCharsets.ISO_8859_1 );
    }
}
