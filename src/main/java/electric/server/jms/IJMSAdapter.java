/*
 * Lets the JMS transport reach one provider. It is started once with a context, then asked by name
 * for queues and queue connection factories, which it can create on demand. Callers check
 * isStarted before calling startup.
 */
package electric.server.jms;

import electric.util.Context;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.naming.NamingException;

/**
 * Gives the queues and queue connection factories of one JMS provider by name. The configuration
 * names the adapter in use (jms/adapter).
 */
public interface IJMSAdapter
{
	/**
	 * Connects to the provider with the settings of the context.
	 */
	void startup( Context context ) throws JMSException, NamingException;

	boolean isStarted();

	/**
	 * @param createIfNotExists true to create and bind the queue if the provider has none by
	 * the name
	 */
	Queue getQueue( String name, boolean createIfNotExists ) throws JMSException, NamingException;

	/**
	 * As with getQueue, the flag decides whether a missing factory is created and bound.
	 */
	QueueConnectionFactory getQueueConnectionFactory( String name, boolean createIfNotExists ) throws JMSException, NamingException;
}
