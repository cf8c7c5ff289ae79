package electric.webserver.messages;

import electric.net.channel.IChannel;
import electric.net.socket.SocketChannel;
import electric.servlet.InboundHTTPRequest;
import electric.servlet.OutboundHTTPResponse;

import java.io.IOException;

/**
 * Reads requests from channels and makes the responses to them, for one protocol.
 */
public interface IMessageFactory
{
	/**
	 * @return the next request on the channel, or null if the connection is to be rejected
	 */
	InboundHTTPRequest createRequest( SocketChannel channel ) throws IOException;

	/**
	 * @param request the request, or null for a rejected connection
	 * @return the response, or null if nothing is to be sent
	 */
	OutboundHTTPResponse createResponse( IChannel channel, InboundHTTPRequest request ) throws IOException;
}
