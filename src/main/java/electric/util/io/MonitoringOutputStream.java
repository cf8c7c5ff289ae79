/*
 * Wraps an output stream and adds up the bytes written through either write method, and
 * getBytesWritten reports the total.
 */
package electric.util.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the bytes written through it.
 */
public final class MonitoringOutputStream extends FilterOutputStream
{
	private long bytesWritten;

	public MonitoringOutputStream( OutputStream output )
	{
		super( output );
	}

	public void write( int b ) throws IOException
	{
		out.write( b );
		bytesWritten++;
	}

	/**
	 * The count is added only after the write returns, so a write that throws is not counted;
	 * FilterOutputStream.write(byte[]) also lands here.
	 */
	public void write( byte[] buffer, int offset, int length ) throws IOException
	{
		out.write( buffer, offset, length );
		bytesWritten += length;
	}

	public long getBytesWritten()
	{
		return bytesWritten;
	}
}
