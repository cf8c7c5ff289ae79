/*
 * Sends a fixed range of a byte array as a message body, the same bytes on every write.
 */
package electric.util.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A source held in memory; it can be sent any number of times.
 */
public final class ByteArraySource implements ISource
{
	private byte[] bytes;
	private int offset;
	private int length;

	public ByteArraySource( byte[] bytes )
	{
		this( bytes, 0, bytes.length );
	}

	public ByteArraySource( byte[] bytes, int offset, int length )
	{
		// The array is kept, not copied, so later changes to it show in the next write.
		this.bytes = bytes;
		this.offset = offset;
		this.length = length;
	}

	public void write( OutputStream output ) throws IOException
	{
		output.write( bytes, offset, length );
	}

	public int getLength()
	{
		return length;
	}

	public boolean canResend()
	{
		// write only reads the array, so every resend produces the same bytes.
		return true;
	}
}
