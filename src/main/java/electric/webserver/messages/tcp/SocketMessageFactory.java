/*
 * Turns a socket channel into an inbound HTTP request and pairs each request with an outbound
 * response on the same channel. A null request from a closed connection yields no response.
 */
package electric.webserver.messages.tcp;

import electric.net.channel.IChannel;
import electric.net.socket.SocketChannel;
import electric.servlet.InboundHTTPRequest;
import electric.servlet.OutboundHTTPResponse;
import electric.webserver.messages.IMessageFactory;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads HTTP requests straight from the socket. A connection the client closes before the next
 * request line is rejected quietly.
 */
public final class SocketMessageFactory implements IMessageFactory
{
	public InboundHTTPRequest createRequest( SocketChannel channel ) throws IOException
	{
		try
		{
			return new InboundHTTPRequest( channel );
		}
		catch( EOFException e )
		{
			// Only end of stream is turned into a rejection; any other IOException from reading
			// the request still reaches the caller.
			return null;
		}
	}

	public OutboundHTTPResponse createResponse( IChannel channel, InboundHTTPRequest request )
	{
		return request == null ? null : new OutboundHTTPResponse( channel, request );
	}
}
