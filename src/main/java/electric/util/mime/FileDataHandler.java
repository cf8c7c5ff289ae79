/*
 * Stores a MIME part's content in a temporary file through MemoryDataHandler's copyContent, then
 * serves new streams over that file until dispose deletes it. readContent must run before the
 * other methods, since file is null until then.
 */
package electric.util.mime;

import electric.util.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the content of a MIME part in a temporary file, deleted by dispose.
 */
public final class FileDataHandler implements IDataHandler
{
	private File file;

	public void readContent( InputStream input, int contentLength, String contentLabel, byte[] delimiter, Context context )
		throws IOException
	{
		file = File.createTempFile( "mime", ".tmp" );
		// A backstop for files that are never disposed; dispose still deletes them earlier.
		file.deleteOnExit();
		OutputStream output = new BufferedOutputStream( new FileOutputStream( file ) );

		try
		{
			MemoryDataHandler.copyContent( input, contentLength, delimiter, output );
		}
		finally
		{
			// Closed even when the copy fails, which leaves a partial file for dispose or exit to
			// remove.
			output.close();
		}
	}

	public InputStream getInputStream() throws IOException
	{
		return new FileInputStream( file );
	}

	public boolean dispose()
	{
		return file.delete();
	}
}
