/*
 * The asynchronous transport for a JavaToSOAP call whose SOAP transport answers later. It stands
 * in as the Async's transport handler and wraps the transport that was there before. Every
 * response that transport yields, by callback or by polling, is a SOAPMessage that
 * JavaToSOAP.readResponse turns into the call's result or exception. The operation and call
 * arguments are kept so out values reach their holders. setCallback must run before any callback
 * arrives, because receivedResponse and receivedException use the Async it stores.
 */
package electric.soap.java.reference;

import electric.soap.SOAPMessage;
import electric.soap.wsdl.SOAPOperation;
import electric.util.async.Async;
import electric.util.async.IAsyncCallback;
import electric.util.async.IAsyncTransport;

import java.io.IOException;

/**
 * The transport of an asynchronous call whose SOAP transport answers later, such as JMS: the
 * response SOAPMessage that transport gives is read into the result, or the exception, of the
 * call.
 */
final class AsyncResponse implements IAsyncTransport, IAsyncCallback
{
	private JavaToSOAP reference;
	private SOAPOperation operation;
	private Object[] args;
	private IAsyncTransport transport;
	/**
	 * The caller's Async; it stays null until setCallback.
	 */
	private Async async;

	AsyncResponse( JavaToSOAP reference, SOAPOperation operation, Object[] args, IAsyncTransport transport )
	{
		this.reference = reference;
		this.operation = operation;
		this.args = args;
		this.transport = transport;
	}

	public void setCallback( Async async )
		throws IOException
	{
		this.async = async;
		// A new Async wrapping this object is registered with the underlying transport, so its
		// answers pass through receivedResponse or receivedException here before reaching the
		// caller's Async.
		transport.setCallback( new Async( (IAsyncCallback)this ) );
	}

	public void receivedResponse( Object response, Async from )
	{
		// read returns a failed response as an Exception object instead of throwing it, so it is
		// routed to receivedException here.
		Object result = read( response );
		if ( result instanceof Exception )
			async.receivedException( (Exception)result );
		else
			async.receivedResponse( result );
	}

	public void receivedException( Exception exception, Async from )
	{
		async.receivedException( exception );
	}

	public Object getResponse()
		throws Exception
	{
		// A null from the transport, meaning no response yet, passes through read as null.
		return read( transport.getResponse() );
	}

	public Object getResponse( long timeout )
		throws Exception
	{
		return read( transport.getResponse( timeout ) );
	}

	public Object getResponseNoWait()
		throws Exception
	{
		return read( transport.getResponseNoWait() );
	}

	public void writeResponse( Object response )
		throws IOException
	{
		// Writes go to the underlying transport unchanged.
		transport.writeResponse( response );
	}

	/**
	 * Returns the result of the response, the exception it holds or fails with, or null if there
	 * is no response yet.
	 */
	private Object read( Object response )
	{
		if ( response == null )
			return null;

		try
		{
			return reference.readResponse( operation, args, (SOAPMessage)response ).getObject();
		}
		catch ( Exception ex )
		{
			// The exception is returned, not thrown, so the getResponse methods give it back as
			// their value.
			return ex;
		}
	}
}
