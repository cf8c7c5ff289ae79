package electric.util.mime;

import electric.util.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Takes in the content of a MIME part as it is read, and gives it back later.
 */
public interface IDataHandler
{
	/**
	 * reads the content: contentLength bytes, or if that is -1 all bytes up to a line break and
	 * the delimiter, which are consumed too
	 *
	 * @param contentLabel the label of the part
	 */
	void readContent( InputStream input, int contentLength, String contentLabel, byte[] delimiter, Context context )
		throws IOException;

	/**
	 * @return a new stream over the content read
	 */
	InputStream getInputStream() throws IOException;

	/**
	 * releases what holds the content
	 *
	 * @return true if released
	 */
	boolean dispose() throws IOException;
}
