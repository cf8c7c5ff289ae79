/*
 * Answers WSDL requests that arrive over JMS. handle reads the requested path from the request's
 * wsdlRequest property and resolves its leading name to a registered service through getService.
 * It sends that service's WSDL bytes to the request's response queue, correlated by the request's
 * message ID. A missing service or any failure yields a reply carrying a wsdlNotFound property
 * instead, and the session is closed in the finally block.
 */
package electric.server.jms.wsdl;

import electric.glue.IGLUELoggingConstants;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.Servers;
import electric.server.jms.IJMSConstants;
import electric.server.jms.JMSRequest;
import electric.service.IService;
import electric.util.XURL;
import electric.util.array.ByteArray;
import electric.util.log.Log;
import electric.util.string.Strings;

import java.net.MalformedURLException;

import javax.jms.BytesMessage;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

public class JMSToWSDL implements IJMSConstants, IGLUELoggingConstants {
	
	public void handle( JMSRequest request ) {
		Queue responseQueue = request.getResponseQueue();

		// Without a reply destination there is no one to answer, so the request is dropped before
		// any session is opened.
		if ( responseQueue == null ) {
			return;
		}
		
		QueueSession session = request.createResponseSession();

		Message message = request.getMainMessage();
		
		try {
			String path = message.getStringProperty( "wsdlRequest" );
			if ( Log.isLogging( JMS_EVENT ) ) {
				Log.log( JMS_EVENT, "wsdl request for " + path );
			}
			Message responseMessage;
			
			// Strings.head cuts the path at '.', and only that head is used to look up the
			// service.
			String name = Strings.head( path, '.' );
			responseMessage = session.createBytesMessage();
			Object object = getService( name );
			// A null result and a registry entry that is not an IService both produce a not-found
			// reply with an empty body.
			if ( object instanceof IService ) {
				ByteArray data = ((IService)object).getWSDL().getDocument().getByteArray();
				((BytesMessage)responseMessage).writeBytes( data.bytes, data.offset, data.length );
			} else {
				// return not found
				responseMessage.setStringProperty( "wsdlNotFound", "service does not exist" );
			}
			
			QueueSender responseSender = session.createSender( responseQueue );
			// Setting the correlation ID to the request's message ID lets the requester match this
			// reply to its request.
			responseMessage.setJMSCorrelationID( message.getJMSMessageID() );
			responseSender.send( responseMessage );
			responseSender.close();
		} catch ( Throwable e1 ) {
			if ( Log.isLogging( EXCEPTION_EVENT ) ) {
				Log.log( EXCEPTION_EVENT, e1 );
			}
			
			// Failures are still answered, so the requester gets a reply; an error while sending
			// this reply is only logged.
			try {
				BytesMessage responseMessage = session.createBytesMessage();
				responseMessage.setStringProperty( "wsdlNotFound", "exception while retrieving WSDL - " + e1.toString() );
				QueueSender responseSender = session.createSender( responseQueue );
				responseMessage.setJMSCorrelationID( message.getJMSMessageID() );
				responseSender.send( responseMessage );
				responseSender.close();
			} catch ( Exception e ) {
				if ( Log.isLogging( EXCEPTION_EVENT ) ) {
					Log.log( EXCEPTION_EVENT, e );
				}
			}
		} finally {
			if ( session != null ) {
				try {
					session.close();
				} catch ( Exception e ) {
					if ( Log.isLogging( EXCEPTION_EVENT ) ) {
						Log.log( EXCEPTION_EVENT, e );
					}
				}
			}
		}
	}
	
	/**
	 * Parses the name as an XURL, asks Servers which server handles that path, converts the name
	 * to that server's local path and returns what the Registry holds there.
	 */
	private Object getService( String name ) throws RegistryException, MalformedURLException {
		XURL xurl = new XURL( name );
		return Registry.get( Servers.getServerForPath( xurl ).getLocalPath( name ) );
	}
}
