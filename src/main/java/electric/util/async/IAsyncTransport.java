/*
 * Carries the response of an asynchronous call from writeResponse to whoever waits for it. The
 * waiter can block through getResponse, poll through getResponseNoWait, or be told through
 * setCallback.
 */
package electric.util.async;

import java.io.IOException;

/**
 * Carries the response of an asynchronous call. A response that is an Exception stands for a
 * failed call.
 */
public interface IAsyncTransport
{
	/**
	 * Has the Async told of the response when it arrives, or at once if it is there.
	 */
	public void setCallback( Async async ) throws IOException;

	/**
	 * Waits for the response.
	 */
	public Object getResponse() throws Exception;

	/**
	 * Waits at most timeout milliseconds for the response; null if none came.
	 */
	public Object getResponse( long timeout ) throws Exception;

	/**
	 * Returns the response if it is there, otherwise null.
	 */
	public Object getResponseNoWait() throws Exception;

	/**
	 * Delivers the response; an Exception written here stands for a failed call.
	 */
	public void writeResponse( Object response ) throws IOException;
}
