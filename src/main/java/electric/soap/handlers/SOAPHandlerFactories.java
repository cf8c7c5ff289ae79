/*
 * Keeps the registered handler classes in two parallel static arrays, where names[i] belongs to
 * handlers[i]. Changes happen only under the class lock and only by assigning new arrays.
 * getSOAPHandlerChain reads the current array without the lock and wraps the service's end handler
 * from the last class back to the first, so the first class added receives messages first.
 */
package electric.soap.handlers;

import electric.service.IService;
import electric.soap.ISOAPHandler;
import electric.soap.java.handler.SOAPToJava;
import electric.util.array.ArrayUtil;

import java.lang.reflect.InvocationTargetException;

/**
 * The handlers that inbound SOAP messages pass on their way to a service. Each is a class with a
 * constructor ( IService, ISOAPHandler next ), such as a ChainedSOAPHandler; the first added is
 * the outermost. The chain ends in SOAPToJava, which invokes the service, or in the service
 * itself when it is an ISOAPHandler.
 */
public final class SOAPHandlerFactories
{
	private static String[] names = new String[ 0 ];
	private static Class[] handlers = new Class[ 0 ];

	/**
	 * Adds the handler class last, or puts it in the place of the one with the same name.
	 */
	public static synchronized void addFactory( String name, Class handler )
	{
		int index = ArrayUtil.indexOf( name, names );
		if ( index != -1 )
		{
			// A copy is changed and then swapped in rather than written in place, so a chain being
			// built from the old array sees an unchanged set.
			Class[] copy = handlers.clone();
			copy[ index ] = handler;
			handlers = copy;
			return;
		}

		// Both arrays grow together so their indices stay paired; removeFactory likewise removes
		// the same index from both.
		names = (String[])ArrayUtil.addElement( names, name );
		handlers = (Class[])ArrayUtil.addElement( handlers, handler );
	}

	public static synchronized void removeFactory( String name )
	{
		int index = ArrayUtil.indexOf( name, names );
		if ( index != -1 )
		{
			names = (String[])ArrayUtil.removeElementAt( names, index );
			handlers = (Class[])ArrayUtil.removeElementAt( handlers, index );
		}
	}

	/**
	 * Returns a new handler chain for the service.
	 */
	public static ISOAPHandler getSOAPHandlerChain( IService service )
	{
		// The array is read once, so a concurrent addFactory or removeFactory affects only chains
		// built later.
		Class[] classes = handlers;
		ISOAPHandler chain = service instanceof ISOAPHandler ? (ISOAPHandler)service : new SOAPToJava( service );
		try
		{
			// The chain is built innermost first. With handlers [A, B], B wraps the end handler
			// and then A wraps B, so a message passes A, then B, then reaches the service. Each
			// class needs a public constructor taking (IService, ISOAPHandler).
			for ( int i = classes.length - 1; i >= 0; i-- )
				chain = (ISOAPHandler)classes[ i ].getConstructor( new Class[]{ IService.class, ISOAPHandler.class } ).newInstance( new Object[]{ service, chain } );
		}
		catch ( InvocationTargetException ex )
		{
			// An exception thrown by a handler's constructor is reported as the cause it carries,
			// not as the reflection wrapper.
			throw new IllegalStateException( "could not create soap handler: " + ex.getTargetException() );
		}
		catch ( Exception ex )
		{
			throw new IllegalStateException( "could not create soap handler: " + ex );
		}

		return chain;
	}
}
