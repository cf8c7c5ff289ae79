/*
 * Stores a MIME part's content as a byte array filled by copyContent, which FileDataHandler
 * shares. copyContent either copies a known length or streams bytes through a Knuth-Morris-Pratt
 * matcher until the line break and delimiter appear, writing only the bytes that turn out not to
 * belong to the boundary.
 */
package electric.util.mime;

import electric.util.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the content of a MIME part in memory.
 */
public final class MemoryDataHandler implements IDataHandler
{
	private byte[] content;

	public void readContent( InputStream input, int contentLength, String contentLabel, byte[] delimiter, Context context )
		throws IOException
	{
		// With contentLength -1 the buffer starts at 256 bytes and grows as needed.
		ByteArrayOutputStream output = new ByteArrayOutputStream( Math.max( contentLength, 256 ) );
		copyContent( input, contentLength, delimiter, output );
		content = output.toByteArray();
	}

	public InputStream getInputStream()
	{
		return new ByteArrayInputStream( content );
	}

	public boolean dispose()
	{
		content = null;
		return true;
	}

	/**
	 * copies contentLength bytes, or if that is -1 the bytes before CRLF and the delimiter
	 */
	static void copyContent( InputStream input, int contentLength, byte[] delimiter, OutputStream output )
		throws IOException
	{
		if( contentLength >= 0 )
		{
			byte[] buffer = new byte[ 8192 ];

			// Never asks for more than remains, so the boundary after the content stays unread.
			for( int remaining = contentLength; remaining > 0; )
			{
				int count = input.read( buffer, 0, Math.min( buffer.length, remaining ) );

				if( count == -1 )
					throw new EOFException( "mime content ended " + remaining + " bytes early" );

				output.write( buffer, 0, count );
				remaining -= count;
			}

			return;
		}

		byte[] pattern = new byte[ delimiter.length + 2 ];
		pattern[ 0 ] = '\r';
		pattern[ 1 ] = '\n';
		System.arraycopy( delimiter, 0, pattern, 2, delimiter.length );

		// a streaming search (Knuth-Morris-Pratt): fail[ i ] is the length of the longest proper
		// prefix of the pattern that ends its first i+1 bytes
		int[] fail = new int[ pattern.length ];

		// For example, a pattern "abac" gives fail [0, 0, 1, 0].
		for( int i = 1, k = 0; i < pattern.length; i++ )
		{
			while( k > 0 && pattern[ i ] != pattern[ k ] )
				k = fail[ k - 1 ];

			if( pattern[ i ] == pattern[ k ] )
				k++;

			fail[ i ] = k;
		}

		int matched = 0;

		for( int b; (b = input.read()) != -1; )
		{
			// The bytes held as matched equal the pattern's first matched bytes, so on a mismatch
			// the part that can no longer start a match is written from the pattern itself, e.g.
			// with delimiter "--b" the input "\r\n-y" writes "\r\n-" and drops back to 0 before y
			// is tested.
			while( matched > 0 && (byte) b != pattern[ matched ] )
			{
				int shorter = fail[ matched - 1 ];
				output.write( pattern, 0, matched - shorter );
				matched = shorter;
			}

			// A full match returns with the CRLF and delimiter consumed but not written, which
			// leaves the rest of the delimiter line in input.
			if( (byte) b != pattern[ matched ] )
				output.write( b );
			else if( ++matched == pattern.length )
				return;
		}

		// Reaching the end first fails, and any partial match still pending at that point is not
		// written.
		throw new EOFException( "mime boundary not found" );
	}
}
