/*
 * Wraps a reference to a registry path and retries failed calls. Each invoke gets the current
 * reference, binding lazily if there is none; on a RemoteException it asks the registry for a
 * fresh reference and tries again. The loop ends when a call returns, when it throws anything
 * other than a RemoteException, or when binding yields no reference, in which case the original
 * RemoteException is thrown. getReference and rebind synchronize on this object, so concurrent
 * callers replace the reference one at a time.
 */
package electric.proxy.rebind;

import electric.gaia.IGAIAConstants;
import electric.proxy.IReference;
import electric.registry.RegistryException;
import electric.registry.compound.CompoundRegistry;
import electric.util.Context;
import electric.util.Value;
import electric.util.log.Log;
import electric.wsdl.WSDL;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

/**
 * A reference that binds to its path through the registry when first used, and binds again
 * whenever a call fails with a RemoteException, until the registry finds no reference.
 */
public final class RebindReference implements IReference, IGAIAConstants
{
	private CompoundRegistry registry;
	private String path;
	private Class[] interfaces;
	private Context context;
	/**
	 * Starts as the reference passed in, which may be null, and is replaced on each rebind.
	 */
	private IReference reference;

	public RebindReference( CompoundRegistry registry, String path, Class[] interfaces, Context context, IReference reference )
	{
		this.registry = registry;
		this.path = path;
		this.interfaces = interfaces;
		this.context = context;
		this.reference = reference;
	}

	public String toString()
	{
		return "RebindReference( " + reference + ", path=" + path + " )";
	}

	public Value invoke( Method method, Object[] args, Context callContext ) throws Throwable
	{
		while ( true )
		{
			// The reference is read again on each pass, so a retry uses the one that rebind just
			// set.
			IReference current = getReference();
			try
			{
				return current.invoke( method, args, callContext );
			}
			catch ( RemoteException ex )
			{
				rebind( ex );
			}
		}
	}

	public Value invoke( String methodName, Object[] args, Class[] argTypes, Context callContext ) throws Throwable
	{
		while ( true )
		{
			IReference current = getReference();
			try
			{
				return current.invoke( methodName, args, argTypes, callContext );
			}
			catch ( RemoteException ex )
			{
				rebind( ex );
			}
		}
	}

	public Value invoke( String methodName, String[] args, Context callContext ) throws Throwable
	{
		while ( true )
		{
			IReference current = getReference();
			try
			{
				return current.invoke( methodName, args, callContext );
			}
			catch ( RemoteException ex )
			{
				rebind( ex );
			}
		}
	}

	public WSDL getWSDL()
	{
		try
		{
			return getReference().getWSDL();
		}
		catch ( RemoteException ex )
		{
			// A failed bind gives no WSDL instead of an exception, because getWSDL declares no
			// exceptions.
			return null;
		}
	}

	/**
	 * Binds when there is no reference yet (a lazy path).
	 */
	private synchronized IReference getReference() throws RemoteException
	{
		if ( reference == null && (reference = bind()) == null )
			throw new RemoteException( "could not bind to " + path );

		return reference;
	}

	/**
	 * Replaces the failed reference, or rethrows the failure when the registry finds none.
	 */
	private synchronized void rebind( RemoteException exception ) throws RemoteException
	{
		if ( (reference = bind()) == null )
			throw exception;
	}

	private IReference bind() throws RemoteException
	{
		if ( Log.isLogging( FAILOVER_EVENT ) )
			Log.log( FAILOVER_EVENT, "bind to " + path );

		try
		{
			return registry.bind( path, interfaces, context );
		}
		catch ( RegistryException ex )
		{
			// Registry failures become RemoteExceptions so callers see one failure type; when this
			// happens inside rebind, the exception propagates at once and ends the retry loop.
			throw new RemoteException( ex.getMessage(), ex );
		}
	}
}
