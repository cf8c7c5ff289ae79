package electric.net.channel;

import java.io.IOException;

/**
 * Serves the requests arriving on a channel.
 */
public interface IChannelSink
{
	/**
	 * serves one request on the channel
	 *
	 * @return false if the connection should end
	 */
	boolean service( IChannel channel ) throws IOException;
}
