/*
 * Wraps an input stream and adds up the bytes that pass through read and skip, so getBytesRead can
 * report the total at any time.
 */
package electric.util.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read through it.
 */
public final class MonitoringInputStream extends FilterInputStream
{
	private long bytesRead;

	public MonitoringInputStream( InputStream input )
	{
		super( input );
	}

	public int read() throws IOException
	{
		int b = in.read();

		if( b != -1 )
			bytesRead++;

		return b;
	}

	/**
	 * FilterInputStream.read(byte[]) delegates here, so whole-array reads are counted too; a
	 * result of 0 or -1 leaves the total alone.
	 */
	public int read( byte[] buffer, int offset, int length ) throws IOException
	{
		int count = in.read( buffer, offset, length );

		if( count > 0 )
			bytesRead += count;

		return count;
	}

	public long skip( long n ) throws IOException
	{
		long count = in.skip( n );
		bytesRead += count;
		return count;
	}

	public long getBytesRead()
	{
		return bytesRead;
	}
}
