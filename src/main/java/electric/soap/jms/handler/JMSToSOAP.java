/*
 * Receives a JMS request whose body is a SOAP message, finds the target service through the
 * registry from the message's "serviceURN" property, and runs the SOAP message through that
 * service's handler chain. The first phase reads and checks the request. Any failure there becomes
 * a SOAP fault sent to the reply queue, correlated by the request's message id, or is dropped when
 * there is no reply queue. In the second phase, a request without an "async" header is answered
 * directly with the handler's result. Otherwise an AsyncTransport takes over the reply queue and
 * the response session. The session is closed on every path except that hand-off.
 */
package electric.soap.jms.handler;

import electric.glue.IGLUELoggingConstants;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.Servers;
import electric.server.jms.AsyncTransport;
import electric.server.jms.IJMSConstants;
import electric.server.jms.JMSRequest;
import electric.service.IService;
import electric.soap.ISOAPHandler;
import electric.soap.SOAPException;
import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.soap.handlers.SOAPHandlerFactories;
import electric.util.Context;
import electric.util.XURL;
import electric.util.array.ByteArray;
import electric.util.async.Async;
import electric.util.jms.JMSUtil;
import electric.util.log.Log;
import electric.xml.io.schema.SchemaProperties;

import java.net.MalformedURLException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

/**
  * I'm the central handler for handling and dispatching an incoming JMS SOAP request.
  * I look up the target service and invoke that using the provided SOAP message.  The response
  * of the web service invocation	is sent back to the reply queue.
  */
public class JMSToSOAP implements IJMSConstants, IGLUELoggingConstants {
	/**
	  * I am responsible for dispatching the incoming JMS request.
	  */
	public void handle (JMSRequest request) {
		// Declared outside the try so the catch block can correlate the fault reply; it stays null
		// if reading the id itself fails.
		String messageId=null;
		BytesMessage message=null;
		SOAPMessage soapmessage=null;

		Queue replyQueue;	
		QueueSession session;
		BytesMessage response;
		String serviceURN;
		IService service;

		replyQueue = request.getResponseQueue();
		// A session is created per request and is closed before this method returns, unless it is
		// handed to the async transport.
		session    = request.createResponseSession ();
		message    = request.getMainMessage ();

		// if something wrong occurs, we should return a response where we can
		try {
			messageId = message.getJMSMessageID ();

			// A missing serviceURN ends up in the catch below, where it is wrapped as a "dispatch
			// error" fault with the "Server" code.
			if (!message.propertyExists ("serviceURN"))
				throw new IllegalArgumentException ("invalid invocation request. missing the serviceURN property");

			serviceURN = message.getStringProperty ("serviceURN"); 
			if (Log.isLogging (JMS_EVENT))
				Log.log (JMS_EVENT, "invocation request for "+serviceURN);

			service = getService (serviceURN);

			// The sender stores its optimization description under GLUEOptimized; when the
			// property is absent the defaults are used, and the same options drive parsing of the
			// body.
			String optimized = message.getStringProperty ("GLUEOptimized");
			SOAPOptimizations opts = optimized!=null ? new SOAPOptimizations (optimized) : SOAPOptimizations.DEFAULT;

			// The body is parsed from the main message only when the request reports zero total
			// parts.
			if (request.getTotalParts () == 0) {
				soapmessage = new SOAPMessage ();
				soapmessage.setBytes (JMSUtil.getMessageBytes(message), opts, null);
			}

			// Thrown as a SOAPException so the catch passes it to the caller unchanged instead of
			// wrapping it.
			if (service == null)
				throw new SOAPException ("no service found with address "+serviceURN);
		} catch (Throwable t) {
			// With no reply queue a fault cannot be delivered, so the session is closed and the
			// failure is not reported anywhere.
			if (replyQueue == null) {
				closeSession (session);
				return;
			}

			SOAPMessage error = new SOAPMessage ();
			if (t instanceof SOAPException)
				error.setException (t);
			else
				error.setException (new SOAPException ("dispatch error: "+t, "Server"));

			try {
				response = session.createBytesMessage();
				ByteArray b = error.getByteArray();
				response.writeBytes ( b.bytes, b.offset, b.length);
				// The caller picks out its reply with a selector on JMSCorrelationID equal to the
				// request's message id.
				response.setJMSCorrelationID (messageId);

				QueueSender sender = session.createSender (replyQueue);
				sender.send (response);
				sender.close ();
			} catch (Exception e2) {
				// A failed fault delivery is only logged; the session is still closed below.
				if (Log.isLogging (JMS_EVENT))
					Log.log (JMS_EVENT, "exception while attempting delivery of the response. response - "+error);

				if (Log.isLogging (EXCEPTION_EVENT))
					Log.log (EXCEPTION_EVENT, e2);
			}

			closeSession (session);

			return;
		}

		SOAPMessage resSOAPMessage=null;
		// Tells the finally block whether the session now belongs to the async transport and must
		// stay open.
		boolean sessionHandedOff=false;
		try {
			Context cx = new Context ();
			cx.setProperty ("endpoint", new XURL (serviceURN));
			// invoke the service and send the response back as a one-way.
			ISOAPHandler handler = SOAPHandlerFactories.getSOAPHandlerChain (service);

			// in electric, if asynch, the caller shouldn't wait for the response.
			// so send this response after handling the request and then dont send any response.
			if (soapmessage.getHeaderElement (SchemaProperties.getTmeNamespace(), "async") == null) {
				// Two-way path: the handler's result is sent back with the same correlation id
				// that fault replies use.
				resSOAPMessage = handler.handle (soapmessage, cx);

				QueueSender sender = session.createSender (replyQueue);
				BytesMessage msg = session.createBytesMessage ();
				msg.setJMSCorrelationID (messageId);
				ByteArray b = resSOAPMessage.getByteArray ();
				msg.writeBytes (b.bytes, b.offset, b.length);
				sender.send (msg);
				sender.close ();
			}  else {
				AsyncTransport asyncTransport = new AsyncTransport();
				setResponseQueueName (asyncTransport, message, replyQueue);

				asyncTransport.setConnFactoryName (
				 request.getJMSContext().queueConnFactName
				);
				asyncTransport.setMessageId (messageId);
				asyncTransport.setQueue (replyQueue);
				asyncTransport.setQueueSession (session);
				// Set before the handler runs, so an exception thrown by the handler cannot make
				// the finally block close a session the transport still holds.
				sessionHandedOff = true;
				cx.setProperty ("async", new Async (asyncTransport));
				resSOAPMessage = handler.handle (soapmessage, cx);
			}
		} catch (Exception e) {
			// Failures during invocation or reply delivery are only logged; no fault reaches the
			// caller on this path.
			if (Log.isLogging (JMS_EVENT))
				Log.log (JMS_EVENT, "exception while attempting delivery of the response. response - "+resSOAPMessage);

			if (Log.isLogging (EXCEPTION_EVENT))
				Log.log (EXCEPTION_EVENT, e);
		} finally {
			if (!sessionHandedOff)
				closeSession (session);
		}
	}	

	/**
	 * A JMSException raised while closing is logged and swallowed, so closing never throws to the
	 * caller.
	 */
	private void closeSession (QueueSession session) {
		try {
			session.close ();
		} catch (JMSException e3) {
			if (Log.isLogging (JMS_EVENT))
				Log.log (JMS_EVENT, "exception while closing JMS session. "+e3.toString());
		}
	}

	/**
	 * Uses the jmsResponseQueue property that the sending reference sets for one-way calls. The
	 * reply queue's own name is used only when reading that property throws. If that lookup also
	 * fails, the queue name is left unset.
	 */
	private void setResponseQueueName (AsyncTransport asyncTransport, BytesMessage message, Queue replyQueue) {
		try {
			asyncTransport.setQueueName (message.getStringProperty ("jmsResponseQueue"));
		} catch (JMSException e1) {
			try {
				asyncTransport.setQueueName (replyQueue.getQueueName ());
			} catch (JMSException e2) {;}
		}
	}

	/**
	 * Maps the URN to its server's local path and looks it up in the registry. Anything that is
	 * not an IService yields null, which handle reports as "no service found".
	 */
	private IService getService (String urn) throws RegistryException, MalformedURLException {
		Object obj = Registry.get (Servers.getServerForPath(new XURL(urn)).getLocalPath(urn));
		if (!(obj instanceof IService))
			return null;
		else
			return (IService) obj;
	}
}
