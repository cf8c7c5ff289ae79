/*
 * Decodes HTTP chunked transfer coding from an underlying stream. remaining counts the bytes left
 * in the current chunk. When it reaches zero, nextChunk reads the next size line, and a zero size
 * consumes the trailer and sets eof, so every later read returns -1. A read never crosses a chunk
 * boundary, so one call may return fewer bytes than asked for.
 */
package electric.util.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the body of a message sent with "Transfer-Encoding: chunked": each chunk is a hex size
 * line followed by that many bytes; a zero size ends the body, after optional trailer lines.
 */
public final class ChunkedInputStream extends InputStream
{
	private InputStream input;
	private int remaining;
	private boolean eof;

	public ChunkedInputStream( InputStream input )
	{
		this.input = input;
	}

	public int read() throws IOException
	{
		byte[] one = new byte[ 1 ];
		// Delegates to the array read so the chunk counting lives in one place; the byte is masked
		// to 0..255 so only the end of the stream gives -1.
		return read( one, 0, 1 ) == -1 ? -1 : one[ 0 ] & 0xff;
	}

	public int read( byte[] buffer, int offset, int length ) throws IOException
	{
		if( remaining == 0 && !nextChunk() )
			return -1;

		// The request is capped at remaining so no bytes of the next size line are consumed as
		// data.
		int count = input.read( buffer, offset, Math.min( length, remaining ) );

		if( count == -1 )
			throw new EOFException( "unexpected end of chunked stream" );

		remaining -= count;
		return count;
	}

	public int available() throws IOException
	{
		// Counts only bytes of the current chunk, never the framing after it.
		return eof ? 0 : Math.min( remaining, input.available() );
	}

	private boolean nextChunk() throws IOException
	{
		if( eof )
			return false;

		String line = readLine();

		// the CRLF that closes the previous chunk comes before the next size
		if( line.length() == 0 )
			line = readLine();

		int semicolon = line.indexOf( ';' );
		// Chunk extensions after a semicolon are ignored, so a size line "1a;name=x" gives 26
		// bytes; a malformed size throws NumberFormatException.
		remaining = Integer.parseInt( (semicolon == -1 ? line : line.substring( 0, semicolon )).trim(), 16 );

		if( remaining == 0 )
		{
			// skip the trailer up to the empty line
			while( readLine().length() > 0 )
				;

			eof = true;
			return false;
		}

		return true;
	}

	private String readLine() throws IOException
	{
		StringBuffer line = new StringBuffer();

		// A line ends at LF and every CR is dropped, so both CRLF and a bare LF end a line.
		for( int c; (c = input.read()) != '\n'; )
		{
			if( c == -1 )
				throw new EOFException( "unexpected end of chunked stream" );

			if( c != '\r' )
				line.append( (char) c );
		}

		return line.toString();
	}
}
