package electric.soap.handlers.interceptor;

import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.service.IService;
import electric.soap.ISOAPConstants;
import electric.soap.ISOAPHandler;
import electric.soap.SOAPMessage;
import electric.soap.handlers.chain.ChainedSOAPHandler;
import electric.soap.util.SOAPInterceptors;
import electric.util.Context;

import java.rmi.RemoteException;

/**
 * SOAPInterceptorHandler is a SOAP handler that calls the service's
 * interceptors around the next handler in the chain.
 */

public class SOAPInterceptorHandler extends ChainedSOAPHandler
	implements ISOAPConstants, IGLUELoggingConstants, IGLUEContextConstants
{	
	private IService service;
	
	public SOAPInterceptorHandler( IService service, ISOAPHandler next )
	{
		super( next );
		
		this.service = service;
	}
	
	public String toString()
	{
		return service.toString();
	}

	/**
	 * Passes the given SOAP message to the next handler, calling the
	 * inbound and outbound interceptors before and after.
	 * 
     * @param message the SOAP message to handle.
     * @param context context of this handler
     * @return the SOAP message containing the service's response.
     */
	public SOAPMessage handle( SOAPMessage message, Context context ) throws RemoteException, SecurityException 
	{	
		// Every Throwable, including those from interceptors and the next handler, becomes a fault
		// message. As a result, this method never throws.
		try
		{
			SOAPInterceptors.callInterceptors( service.getContext(), context, "inboundSoapRequestInterceptor", message );
			
			// An inbound interceptor may have marked the message as an exception. Rethrowing it
			// skips the next handler and the outbound interceptors, and the catch below turns it
			// into the reply.
			if( message.isException() )
				throw message.getException();

			// call the next handler in the chain
        	SOAPMessage response = nextHandler.handle( message, context );
			
        	// Outbound interceptors run on whatever the next handler returns, including a fault
        	// message.
        	SOAPInterceptors.callInterceptors( service.getContext(), context, "outboundSoapResponseInterceptor", response );
        	
        	return response;
		}
		catch( Throwable throwable )
		{
            return new SOAPMessage( throwable );
		}
	}

}
