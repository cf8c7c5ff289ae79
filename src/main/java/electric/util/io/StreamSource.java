/*
 * Copies a fixed number of bytes from an input stream to an output in 8 KB chunks, and reports
 * that it cannot be resent because the input is consumed.
 */
package electric.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A source read from a stream; the stream is used up by the first write, so it cannot be resent.
 */
public final class StreamSource implements ISource
{
	private InputStream input;
	private int length;

	public StreamSource( InputStream input, int length )
	{
		this.input = input;
		this.length = length;
	}

	public void write( OutputStream output ) throws IOException
	{
		byte[] buffer = new byte[ 8192 ];

		// Each read asks for no more than what is left, so bytes past length stay in input; a
		// length of 0 or less writes nothing.
		for( int remaining = length; remaining > 0; )
		{
			int count = input.read( buffer, 0, Math.min( buffer.length, remaining ) );

			// A short input fails the write after the bytes read so far have already gone to
			// output.
			if( count == -1 )
				throw new IOException( "source ended " + remaining + " bytes early" );

			output.write( buffer, 0, count );
			remaining -= count;
		}
	}

	public int getLength()
	{
		return length;
	}

	public boolean canResend()
	{
		return false;
	}
}
