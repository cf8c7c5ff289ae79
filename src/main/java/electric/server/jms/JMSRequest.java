/*
 * Wraps one received bytes message together with the server that got it. A handler reads the
 * message, finds its reply queue and opens a session on the server's own connection to send the
 * answer.
 */
package electric.server.jms;

import electric.util.WrappedException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueSession;

/**
 * A request that a JMS server received: one bytes message, answered on its reply queue.
 */
public final class JMSRequest
{
	private JMSServer server;
	private BytesMessage message;

	public JMSRequest( JMSServer server, BytesMessage message )
	{
		this.server = server;
		this.message = message;
	}

	public BytesMessage getMainMessage()
	{
		return message;
	}

	/**
	 * @return the number of messages after the main one that carry parts of the request; a
	 * request here is always the main message alone
	 */
	public int getTotalParts()
	{
		return 0;
	}

	/**
	 * @return the JMSReplyTo queue of the message, or null if it names none
	 */
	public Queue getResponseQueue()
	{
		try
		{
			// A JMS error while reading the header yields null, the same result as a message with
			// no reply-to.
			return (Queue) message.getJMSReplyTo();
		}
		catch( JMSException e )
		{
			return null;
		}
	}

	/**
	 * @return a new session on the connection of the server, for sending the reply
	 */
	public QueueSession createResponseSession()
	{
		try
		{
			return JMS.createQSession( server.getConnection() );
		}
		catch( JMSException e )
		{
			// JMS errors become the unchecked WrappedException, so callers need not declare
			// JMSException.
			throw new WrappedException( e );
		}
	}

	/**
	 * @return the server that received the request
	 */
	public JMSServer getJMSContext()
	{
		return server;
	}
}
