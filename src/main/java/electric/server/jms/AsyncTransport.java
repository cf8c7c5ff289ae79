/*
 * Carries the response of one asynchronous SOAP call over a JMS queue. The setters supply the
 * queue, session, receiver and message id before use. On the client side, getResponse polls or
 * blocks, or setCallback registers a listener; on the service side, writeResponse is called once.
 * A received response is cached, so later calls return it without reading the queue, and the
 * session is closed after its one message is read or sent.
 */
package electric.server.jms;

import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.util.array.ByteArray;
import electric.util.async.Async;
import electric.util.async.IAsyncTransport;
import electric.util.jms.JMSUtil;

import java.io.IOException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

/**
 * The transport of an asynchronous SOAP call over JMS. On the service side writeResponse sends
 * the response SOAPMessage to the reply queue, correlated with the request's message id; on the
 * client side the response SOAPMessage is taken from the receiver, which selects that id.
 */
public final class AsyncTransport implements IAsyncTransport
{
	private String queueName;
	private String connFactoryName;
	/**
	 * Becomes the correlation id of the response, so it must be the request's message id for the
	 * client's receiver to pick the reply.
	 */
	private String messageId;
	private Queue queue;
	private QueueSession queueSession;
	private QueueReceiver queueReceiver;
	private SOAPMessage response;

	public String toString()
	{
		return "AsyncTransport( queue=" + queueName + ", factory=" + connFactoryName + " )";
	}

	public void setQueueName( String queueName )
	{
		this.queueName = queueName;
	}

	public void setConnFactoryName( String connFactoryName )
	{
		this.connFactoryName = connFactoryName;
	}

	public void setMessageId( String messageId )
	{
		this.messageId = messageId;
	}

	public void setQueue( Queue queue )
	{
		this.queue = queue;
	}

	public void setQueueSession( QueueSession queueSession )
	{
		this.queueSession = queueSession;
	}

	public void setQueueReceiver( QueueReceiver queueReceiver )
	{
		this.queueReceiver = queueReceiver;
	}

	// client side

	public Object getResponse() throws Exception
	{
		return getResponse( 0 );
	}

	/**
	 * @param timeout milliseconds, 0 to wait until the response comes
	 */
	public synchronized Object getResponse( long timeout ) throws Exception
	{
		// In JMS, a receive with 0 blocks until a message comes, and a receive that times out
		// returns null, in which case the cached field, still null, is returned.
		return response != null ? response : received( queueReceiver.receive( timeout ) );
	}

	public synchronized Object getResponseNoWait() throws Exception
	{
		return response != null ? response : received( queueReceiver.receiveNoWait() );
	}

	/**
	 * Tells the async of the response when it arrives, or at once if it is here.
	 */
	public synchronized void setCallback( final Async async ) throws IOException
	{
		// A response that was already read is delivered at once on the calling thread, and no
		// listener is registered.
		if ( response != null )
		{
			async.receivedResponse( response );
			return;
		}

		try
		{
			queueReceiver.setMessageListener( message -> {
				try
				{
					// The listener runs on the JMS provider's thread; a failure to read is passed
					// to the async as an exception.
					async.receivedResponse( read( message ) );
				}
				catch( Exception e )
				{
					async.receivedException( e );
				}

				// the listener may not close its own session, so it is closed on another thread
				new Thread( () -> {
					try
					{
						queueSession.close();
					}
					catch( JMSException e )
					{
					}
				} ).start();
			} );
		}
		catch( JMSException e )
		{
			throw new IOException( e.toString() );
		}
	}

	/**
	 * Reads the response from the message, if one came, and closes the session of the receiver.
	 */
	private SOAPMessage received( Message message ) throws Exception
	{
		if ( message != null )
		{
			read( message );
			// The session is closed once the one expected message is taken; later calls are
			// answered from the cached response.
			queueSession.close();
		}

		return response;
	}

	/**
	 * Synchronized so that a response written by the listener thread is seen by later getResponse
	 * calls.
	 */
	private synchronized SOAPMessage read( Message message ) throws Exception
	{
		response = new SOAPMessage();
		response.setBytes( JMSUtil.getMessageBytes( (BytesMessage) message ), SOAPOptimizations.DEFAULT, null );
		return response;
	}

	// service side

	/**
	 * Sends the response, a SOAPMessage, and closes the session.
	 */
	public void writeResponse( Object response ) throws IOException
	{
		try
		{
			BytesMessage message = queueSession.createBytesMessage();
			ByteArray bytes = ((SOAPMessage) response).getByteArray();
			// Only the used slice of the byte array is written, starting at its offset and running
			// for its length.
			message.writeBytes( bytes.bytes, bytes.offset, bytes.length );
			message.setJMSCorrelationID( messageId );
			QueueSender sender = queueSession.createSender( queue );
			sender.send( message );
			sender.close();
			queueSession.close();
		}
		catch( JMSException e )
		{
			throw new IOException( "cannot send the response over JMS: " + e );
		}
	}
}
