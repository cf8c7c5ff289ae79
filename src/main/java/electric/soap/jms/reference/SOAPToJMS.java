/*
 * Client-side SOAP reference that carries requests over JMS. handle reads queue and factory names
 * from the proxy context and resolves them through JMS admin objects. The connection, send
 * session, queues and sender are built once per instance and reused by later calls. Each request
 * is sent as a BytesMessage tagged with the endpoint and optimization description. A two-way call
 * blocks until a reply with a matching correlation id arrives. A call whose context holds an
 * "async" property instead hands a prepared receiver to that Async and returns null at once.
 */
package electric.soap.jms.reference;

import electric.server.jms.AsyncTransport;
import electric.server.jms.IJMSAdapter;
import electric.server.jms.IJMSConstants;
import electric.server.jms.JMS;
import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.soap.references.ISOAPReference;
import electric.util.Context;
import electric.util.XURL;
import electric.util.array.ByteArray;
import electric.util.async.Async;
import electric.util.jms.JMSUtil;
import electric.util.string.Strings;
import electric.wsdl.WSDL;

import java.rmi.RemoteException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.NamingException;

public final class SOAPToJMS implements ISOAPReference, IJMSConstants {
	private XURL endpoint;
	private WSDL wsdl;
	/**
	 * Static, so the factory obtained is shared by instances configured with the same name; an
	 * instance configured with another name looks up and stores its own factory.
	 */
	private static QueueConnectionFactory appWideConnFactory;
	/**
	 * The name the shared factory was looked up under; createJMSObjects compares it to decide
	 * whether the cached factory can be reused.
	 */
	private static String appWideConnFactoryName;
	private QueueConnection queueConnection;
	private QueueSession queueSession;
	private Queue requestQueue, responseQueue;
	/**
	 * Set only at the end of createJMSObjects; once true, the queue and factory names resolved on
	 * later calls are ignored.
	 */
	private boolean isInitialized;
	private QueueSender queueSender;
	/**
	 * Supplies queue names and the reuse flag; the per-call context supplies only "async".
	 */
	private Context proxyContext;

	public SOAPToJMS (XURL endpoint, WSDL wsdl, Context cx) {
		this.endpoint = endpoint;
		this.wsdl = wsdl;
		proxyContext = cx;
	}

	public String toString () {
		return "SOAPToJMS( "+endpoint+" )";
	}

	protected void finalize () {
		try {
			// connections are not closed. they sit on the server and are reused at a later time.
			queueSender.close();
			queueSession.close();
		} catch (JMSException e) {
			e.printStackTrace();
		}
	}

	public WSDL getWSDL () {
		return wsdl;
	}

	public XURL getEndpoint () {
		return endpoint;
	}

	/**
	 * This reference ends the chain: there is never a successor, and setNext discards its
	 * argument.
	 */
	public ISOAPReference next () {
		return null;
	}

	public void setNext (ISOAPReference reference) {
		;
	}

	// handle SOAP message
	public SOAPMessage handle (SOAPMessage request, Context cx) 
		throws RemoteException, SecurityException
	{
		Async async = (Async) cx.getProperty ("async");
		// Any of these may be null; validation below accepts jmsQueue and the factory name only
		// when both are set or both are absent.
		String jmsQueue 				= (String) Context.getProperty (proxyContext, "jmsQueue");
		String jmsResponseQueue = (String) Context.getProperty (proxyContext, "jmsResponseQueue");
		String connFactName   	= (String) Context.getProperty (proxyContext, "jmsQueueConnectionFactory");

		validateAdminObjects (jmsQueue, connFactName);

		String[] adminObjects=null;
		try {
			// The returned array is read as the factory name at index 0 and the queue name at
			// index 1.
			adminObjects = JMS.findAdminObjects (jmsQueue, connFactName, Strings.getEndpoint(endpoint.getFile()));
		} catch (Exception e) {
			throw new RemoteException ("unable to find admin objects. "+e.toString());
		}

		String jmsConnFactName = adminObjects[0];
		String jmsQueueName = adminObjects[1];

		// if no response queue was specified by the caller, responses go to the request queue
		if (jmsResponseQueue == null)
			jmsResponseQueue = jmsQueueName;

		try {
			createJMSObjects (jmsConnFactName, jmsQueueName, jmsResponseQueue, proxyContext);
		} catch (Exception e) {
			throw new RemoteException ("unable to create jms object hierarchy. "+e.toString());
		}

		BytesMessage mesg=null;
		try {
			// The send session is shared by concurrent calls on this instance, so all use of it is
			// serialized on this.
			synchronized (this) { mesg = queueSession.createBytesMessage (); }
		} catch (JMSException e) {
			throw new RemoteException ("unable to create JMS BytesMessage. "+e.toString());
		}

		try {
			ByteArray barr = request.getByteArray ();
			mesg.writeBytes (barr.bytes, barr.offset, barr.length);
		} catch (Exception e) {
			throw new RemoteException ("unable to write message bytes to BytesMessage. "+e.toString());
		}

		SOAPOptimizations opt = request.getOptimizations ();
		// send it off...
		try {
			// The receiving handler requires serviceURN to find the service, and reads
			// GLUEOptimized to parse the bytes with the same options.
			mesg.setJMSReplyTo (responseQueue);
			mesg.setStringProperty ("serviceURN", endpoint.toString());
			mesg.setStringProperty ("GLUEOptimized", opt.getDescription());
		} catch (Exception e) {
			throw new RemoteException ("unable to set reply to property on the outgoing message. "+e.toString());
		}

		// The presence of an Async in the call context is what selects the one-way path.
		boolean isTwoWay = async == null;

		if (isTwoWay)
		{
			try {
				synchronized (this) { queueSender.send (mesg); }

				// The message id exists only after send, so the selector is built afterwards.
				// receive() has no timeout and blocks until a correlated reply arrives, on a
				// session of this call's own, since JMS sessions are meant for single-threaded use.
				String filter = "JMSCorrelationID = '"+mesg.getJMSMessageID()+"'";
				QueueSession replySession = JMS.createQSession (queueConnection);
				try {
					QueueReceiver receiver = replySession.createReceiver (responseQueue, filter);
					BytesMessage response = (BytesMessage) receiver.receive();
					SOAPMessage rsp = new SOAPMessage ();
					// The reply is parsed with the request's own optimizations.
					rsp.setBytes (JMSUtil.getMessageBytes (response), opt, null);
					return rsp;
				} finally {
					replySession.close ();
				}
			} catch (Exception e) {
				throw new RemoteException ("exception sending invocation request - "+e.toString());
			}
		}  // IF TWO WAY
		else  // ONE WAY
		{
			try {
				// Must be set before sending so it travels with the message; the receiving side
				// uses it to name its async transport's queue.
				mesg.setStringProperty ("jmsResponseQueue", jmsResponseQueue);
				synchronized (this) { queueSender.send (mesg); }

				String filter = "JMSCorrelationID = '"+mesg.getJMSMessageID()+"'";

				AsyncTransport asyncTransport = new AsyncTransport ();

				// A fresh non-transacted, auto-acknowledging session is created so the receiver
				// handed to the transport does not depend on the shared send session or its lock.
				QueueSession q_sess = queueConnection.createQueueSession (
					 false	/* not transactional */
					,Session.AUTO_ACKNOWLEDGE
				);

				QueueReceiver q_rec = JMS.createReceiver (q_sess, responseQueue, filter);

				asyncTransport.setQueueName (jmsResponseQueue);
				asyncTransport.setQueueSession (q_sess);
				asyncTransport.setQueueReceiver (q_rec);
				asyncTransport.setConnFactoryName (jmsConnFactName);
				async.setTransportHandler (asyncTransport);
				// One-way calls return no message; the reply is collected later through the Async
				// transport handler.
				return null;
			} catch (JMSException e2) {
				throw new RemoteException ("jms exception - "+e2.toString());
			}
		} // IF ONE WAY
	}

	private void validateAdminObjects (String jmsQueue, String connFactName) {
		// For example, a queue with a null factory name throws, while two nulls pass and are
		// handed to findAdminObjects as nulls.
		if ((jmsQueue == null && connFactName == null) || (jmsQueue != null && connFactName != null)) return;
		throw new IllegalArgumentException (
			"invalid configuration information. either all or no values for queues and queue connection factory must be specified"
		);
	}



	private synchronized void createJMSObjects (String jmsConnFactName, String jmsQueueName, String jmsResponseQueue, Context cx) 
		throws JMSException, NamingException 
	{
		// Because the method is synchronized, two first calls that race still build the objects
		// only once.
		if (isInitialized) return;

		boolean shouldReuseJMSQueueConns = shouldCacheConn (cx);

		IJMSAdapter adapter = JMS.getAdapter ();
		adapter.startup (cx);

		if (jmsResponseQueue == null) jmsResponseQueue = jmsQueueName;
		QueueConnectionFactory connFactory;
		synchronized (SOAPToJMS.class) {
			// The factory is looked up again when none is cached or the name differs. For example,
			// after a lookup under "F1", a call with "F2" replaces the shared factory, while
			// instances already connected keep their connections.
			if (appWideConnFactory == null || appWideConnFactoryName == null || !appWideConnFactoryName.equals (jmsConnFactName))
				appWideConnFactory = adapter.getQueueConnectionFactory (jmsConnFactName, false);
			appWideConnFactoryName = jmsConnFactName;
			connFactory = appWideConnFactory;
		}

		// Each check keeps objects built by an earlier attempt that failed partway, since
		// isInitialized is still false after such a failure and a retry only fills in what is
		// missing.
		if (queueConnection == null) 
			queueConnection = JMS.getQConnection (connFactory, shouldReuseJMSQueueConns);

		if (queueSession == null)
			queueSession = JMS.createQSession (queueConnection);

		if (requestQueue == null)
			requestQueue = adapter.getQueue (jmsQueueName, false);

		if (responseQueue == null)
			responseQueue = adapter.getQueue (jmsResponseQueue, false);

		if (queueSender == null)
			queueSender = JMS.createSender (queueSession, requestQueue);

		// Under JMS, consumers receive nothing until the connection is started, so this is needed
		// before any reply can be read.
		queueConnection.start ();
		isInitialized = true;
	}

	/**
	 * Reuse defaults to on: a missing property gives true, "no" gives false, and any other value,
	 * such as "No", gives true.
	 */
	private boolean shouldCacheConn (Context cx) {
		Object obj = Context.getProperty (cx, "jmsReuseJMSQueueConnections");	
		return obj == null || !obj.equals ("no");
	}
}
