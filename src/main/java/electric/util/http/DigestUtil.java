/*
 * Computes Digest authentication responses from an AuthHeaderData and a password by hashing three
 * colon-joined strings with MD5, each as a 32-character lower-case hex string.
 */
package electric.util.http;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes the request digest of HTTP Digest authentication (RFC 2617, MD5).
 */
public final class DigestUtil
{
	/**
	 * With qop "auth": MD5( HA1:nonce:nc:cnonce:qop:HA2 ), otherwise MD5( HA1:nonce:HA2 ), where
	 * HA1 = MD5( user:realm:password ) and HA2 = MD5( method:uri ), each as lower case hex.
	 */
	public static String calculateDigest( AuthHeaderData data, String password )
		throws NoSuchAlgorithmException
	{
		String ha1 = md5( data.userName + ":" + data.realmName + ":" + password );
		String ha2 = md5( data.httpMethod + ":" + data.uri );

		// Without qop, the nc, cnonce and qop fields are left out of the final hash.
		if( data.qop == null )
			return md5( ha1 + ":" + data.nonce + ":" + ha2 );

		return md5( ha1 + ":" + data.nonce + ":" + data.nc + ":" + data.cnonce + ":" + data.qop + ":" + ha2 );
	}

	private static String md5( String text ) throws NoSuchAlgorithmException
	{
		// Each character becomes one byte in ISO-8859-1. A new MessageDigest on every call means
		// the method shares no state between calls.
		byte[] digest = MessageDigest.getInstance( "MD5" ).digest( text.getBytes( StandardCharsets.ISO_8859_1 ) );

		// Sized for 16 digest bytes at two hex digits each.
		StringBuffer hex = new StringBuffer( 32 );

		for( int i = 0; i < digest.length; i++ )
		{
			// The mask keeps four bits after the sign-extending shift: the byte 0xAB (-85) gives
			// (-85 >> 4) & 0xf = 10, which is 'a', and -85 & 0xf = 11, which is 'b'.
			hex.append( Character.forDigit( (digest[ i ] >> 4) & 0xf, 16 ) );
			hex.append( Character.forDigit( digest[ i ] & 0xf, 16 ) );
		}

		return hex.toString();
	}
}
