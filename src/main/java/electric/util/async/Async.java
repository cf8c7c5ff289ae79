package electric.util.async;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Links an asynchronous call to the transport that carries its response and
 * to the callback that is told when the response or an exception arrives.
 * 
 * A method is treated as asynchronous when its last parameter is of type
 * Async.
 * 
 * @see electric.util.async.IAsyncCallback
 */

public class Async
	implements Serializable
{
	private IAsyncTransport transport;
	private IAsyncCallback callback;


	public Async()
	{
	}
	

	public Async( IAsyncCallback callback )
	{
		this.callback = callback;
	}

	public Async( IAsyncTransport transport )
	{
		this.transport = transport;
	}


	public String toString()
	{
		return "Async: "+"transport - "+transport+"   callback - "+callback;
	}


	public void setTransportHandler( IAsyncTransport transport )
	{
		// A callback set before the transport is registered now; a failure goes to the callback,
		// not to the caller.
		this.transport = transport;

		if ( callback != null )
		{
			try
			{
				this.transport.setCallback( this );
			}
			catch ( IOException exception )
			{
				callback.receivedException( exception, this );
			}
		}
	}


	public IAsyncTransport getTransportHandler()
	{
		return transport;
	}


	public Object getResponse( long timeout )
		throws Exception
	{
		// A response that is an Exception is thrown, so no exception can come back as an ordinary
		// result.
		Object response = transport.getResponse( timeout );

		if ( response instanceof Exception )
		{
			throw (Exception)response;
		}

		return response;
	}
	
	
	/**
	 * Returns the response from the transport without waiting; a response
	 * that is an exception is thrown.
	 *  
	 * @throws Exception
	 */
	public Object getResponseNoWait()
		throws Exception
	{
		Object response = transport.getResponseNoWait();

		if ( response instanceof Exception )
		{
			throw (Exception)response;
		}

		return response;
	}
	
	
	public Object getResponse()
		throws Exception
	{
		Object response = transport.getResponse();

		if ( response instanceof Exception )
		{
			throw (Exception)response;
		}
		
		return response;
	}
	

	/**
	 * Store the given callback handler for callback.
	 *  
	 * @param callback
	 * @throws IOException
	 */
	public void setResponseCallback( IAsyncCallback callback )
		throws IOException
	{
		this.callback = callback;
		
		// With no transport yet, registration waits for setTransportHandler.
		if ( transport != null )
		{
			transport.setCallback( this );
		}
	}


	/**
	 * Store the given response into the transport for callback.
	 *  
	 * @param response
	 * @throws IOException
	 */
	public void setResponse( Object response )
		throws IOException
	{
		transport.writeResponse( response );
	}

	
	/**
	 * Store the given exception into the transport for callback.
	 * 
	 * @param exception
	 * @throws IOException
	 */
	public void setException( Exception exception )
		throws IOException
	{
		transport.writeResponse( exception );
	}

	
	public void receivedResponse( Object response )
	{
		callback.receivedResponse( response, this );
	}	
	
	
	public void receivedException( Exception exception )
	{
		callback.receivedException( exception, this );
	}

	
	/**
	 * Returns true if the last parameter type of the signature is
	 * Async or a subclass of it.
	 */
	public static boolean isAsyncSignature( Class[] parameterTypes )
	{
		if ( parameterTypes.length == 0 )
		{
			return false;
		}
		
		int index = parameterTypes.length-1;
		
		// The Async class is looked up once and cached; unsynchronized, so two threads may both
		// look it up. A null last entry gives false.
		return parameterTypes[ index ] != null && ( asyncClass != null ? asyncClass : ( asyncClass = classForName( "electric.util.async.Async" ) ) ).isAssignableFrom( parameterTypes[ index ] );
	}
	
	
	private void writeObject( ObjectOutputStream out )
	    throws IOException 
    {
		out.writeObject( transport );
		
		// The flag tells readObject whether a callback follows; both methods must keep the same
		// order.
		out.writeBoolean( callback != null );
		if ( callback != null )
		{
			out.writeObject( callback );
		}	
    }

	
	private void readObject( ObjectInputStream in )
	    throws IOException, ClassNotFoundException 
    {
		transport = (IAsyncTransport)in.readObject();
		
		if ( in.readBoolean() )
		{
			callback = (IAsyncCallback)in.readObject();
			// A restored callback is registered again with the restored transport, if there is one.
			if ( transport != null )
			{
				transport.setCallback( this );
			}
		}
    }
	

	static Class classForName( String name )
	{
		try
		{
			return Class.forName( name );
		}
		catch ( ClassNotFoundException exception )
		{
			throw new NoClassDefFoundError( exception.getMessage() );
		}
	}
	static Class asyncClass;

}
