/*
 * Interface for a connection whose streams carry bytes both ways; setState lets the holder mark it
 * as in use, just accepted or idle.
 */
package electric.net.channel;

import electric.util.XURL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A two-way byte connection to a remote endpoint.
 */
public interface IChannel
{
	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;

	XURL getRemoteXURL();

	/**
	 * 0 in use, 1 newly accepted, 2 idle between kept-alive requests
	 */
	void setState( int state );

	void close() throws IOException;
}
