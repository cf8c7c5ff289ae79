package electric.soap.handlers.logging;

import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.service.IService;
import electric.soap.ISOAPConstants;
import electric.soap.ISOAPHandler;
import electric.soap.SOAPMessage;
import electric.soap.handlers.chain.ChainedSOAPHandler;
import electric.util.Context;
import electric.util.XURL;
import electric.util.log.Log;

import java.rmi.RemoteException;

/**
 * SOAPLoggingHandler logs each request and response at SOAP_EVENT level around the next handler in
 * the chain.
 */
public final class SOAPLoggingHandler extends ChainedSOAPHandler
	implements ISOAPConstants, IGLUELoggingConstants, IGLUEContextConstants
{	
	private IService service;
	
	public SOAPLoggingHandler( IService service, ISOAPHandler next )
	{
		super( next );
		
		this.service = service;
	}
	
	public String toString()
	{
		return service.toString();
	}

	/**
	 * Passes the given SOAP message to the next handler, logging the
	 * request and the response.
	 * 
     * @param message the SOAP message to handle.
     * @param context context of this handler
     * @return the SOAP message containing the service's response.
     */
	public SOAPMessage handle( SOAPMessage message, Context context ) throws RemoteException, SecurityException 
	{	
		// If the context has no "endpoint" property, the log shows "null". A value that is not an
		// XURL throws ClassCastException.
		XURL endpoint = (XURL)context.getProperty( "endpoint" );
		
		// Checking first avoids building the message text when SOAP events are not logged.
		if( Log.isLogging( SOAP_EVENT ) )
			Log.log( SOAP_EVENT, "request for " + endpoint + "\n" + message + "\n" );

		// call the next handler in the chain
       	SOAPMessage response = nextHandler.handle( message, context );
       	
		if( Log.isLogging( SOAP_EVENT ) )
			Log.log( SOAP_EVENT, "response from " + endpoint + "\n" + response + "\n" );
       	
       	return response;
	}

}
