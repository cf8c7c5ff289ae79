/*
 * Keeps an ordered array of references: every call and getWSDL go to the first one, while
 * getReferenceOfType searches the whole array for a reference of a given class.
 */
package electric.proxy.chain;

import electric.proxy.IReference;
import electric.util.Context;
import electric.util.Value;
import electric.util.array.ArrayUtil;
import electric.wsdl.WSDL;

import java.lang.reflect.Method;

/**
 * The references of a service in order. Calls go to the first reference; the others can be
 * found by type.
 */
public class ReferenceChain implements IReference
{
	private IReference[] references = new IReference[ 0 ];

	/**
	 * A null reference is not added.
	 */
	public void addReference( IReference reference )
	{
		if ( reference != null )
			references = (IReference[])ArrayUtil.addElement( references, reference );
	}

	/**
	 * Returns the first reference of the type, or null.
	 */
	public IReference getReferenceOfType( Class type )
	{
		// Checks in array order, so when several references match, the earliest one is returned.
		for ( int i = 0; i < references.length; i++ )
			if ( type.isInstance( references[ i ] ) )
				return references[ i ];

		return null;
	}

	public String toString()
	{
		return "ReferenceChain( " + references[ 0 ] + " )";
	}

	public Value invoke( Method method, Object[] args, Context context ) throws Throwable
	{
		// Calls require at least one added reference, because the first element is read directly
		// with no check.
		return references[ 0 ].invoke( method, args, context );
	}

	public Value invoke( String methodName, Object[] args, Class[] argTypes, Context context ) throws Throwable
	{
		return references[ 0 ].invoke( methodName, args, argTypes, context );
	}

	public Value invoke( String methodName, String[] args, Context context ) throws Throwable
	{
		return references[ 0 ].invoke( methodName, args, context );
	}

	public WSDL getWSDL()
	{
		return references[ 0 ].getWSDL();
	}
}
