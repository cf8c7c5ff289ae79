/*
 * Both methods receive the Async of the call, together with either its response or its exception.
 */
package electric.util.async;

/**
 * Is told when the response or the exception of an asynchronous call arrives.
 */
public interface IAsyncCallback
{
	public void receivedResponse( Object response, Async async );

	public void receivedException( Exception exception, Async async );
}
