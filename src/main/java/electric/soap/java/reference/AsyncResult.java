/*
 * The asynchronous transport for a call that finished at once. It holds the result or the
 * Exception, serves a callback immediately when one is set, and returns the held value from every
 * getResponse variant without waiting.
 */
package electric.soap.java.reference;

import electric.util.async.Async;
import electric.util.async.IAsyncTransport;

/**
 * The transport of an asynchronous call whose response is already there: a result, or the
 * Exception the call failed with.
 */
final class AsyncResult implements IAsyncTransport
{
	private Object response;

	AsyncResult( Object response )
	{
		this.response = response;
	}

	public void setCallback( Async async )
	{
		// The callback is served synchronously inside setCallback, because the value is already
		// there.
		if ( response instanceof Exception )
			async.receivedException( (Exception)response );
		else
			async.receivedResponse( response );
	}

	public Object getResponse()
	{
		return response;
	}

	public Object getResponse( long timeout )
	{
		// The timeout is ignored, since nothing has to arrive.
		return response;
	}

	public Object getResponseNoWait()
	{
		return response;
	}

	public void writeResponse( Object response )
	{
		// Replaces the held value, and later getResponse calls return the new one.
		this.response = response;
	}
}
