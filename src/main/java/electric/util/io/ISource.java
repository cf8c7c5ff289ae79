package electric.util.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The body of an outbound message.
 */
public interface ISource
{
	/**
	 * writes the whole body to the stream
	 */
	void write( OutputStream output ) throws IOException;

	/**
	 * @return the number of bytes write produces
	 */
	int getLength();

	/**
	 * @return true if write can be called again, as when a request is retried
	 */
	boolean canResend();
}
