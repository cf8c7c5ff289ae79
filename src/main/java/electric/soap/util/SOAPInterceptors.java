/*
 * Runs the SOAP interceptors registered under a property name. Entries are gathered first from the
 * application-wide Context and then from the given context, so application interceptors run first.
 * Each entry may be an interceptor object or a class name; a class name is instantiated through
 * ClassLoaders on each call, and any other entry is skipped.
 */
package electric.soap.util;

import electric.glue.IGLUELoggingConstants;
import electric.soap.ISOAPInterceptor;
import electric.soap.SOAPMessage;
import electric.util.Context;
import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;

import java.util.Enumeration;
import java.util.Vector;

public final class SOAPInterceptors implements IGLUELoggingConstants
{
	public static void callInterceptors( Context context, Context callerContext, String property, SOAPMessage message )
	{
		Vector interceptors = getInterceptors( context, property );
		if ( interceptors != null )
		{
			// Deoptimizes before any interceptor sees the message. This happens whenever the list
			// is non-null, even when every entry was skipped and the list is empty.
			message.deoptimize();
			for ( Enumeration e=interceptors.elements(); e.hasMoreElements(); )
				((ISOAPInterceptor)e.nextElement()).intercept( message, callerContext );
		}
	}
	
	/**
	 * Returns null, not an empty Vector, when neither context has entries for the property. This
	 * lets callInterceptors skip deoptimizing.
	 */
	private static Vector getInterceptors( Context context, String property )
	{
		Vector interceptors = null;
		Enumeration enum1 = Context.application().getProperties( property );
		if ( enum1.hasMoreElements() )
		{
			interceptors = new Vector();
			addInterceptors( enum1, interceptors );
		}
		
		if ( context != null )
		{
			Enumeration enum2 = context.getProperties( property );
			if ( enum2.hasMoreElements() )
			{
				if ( interceptors == null )
					interceptors = new Vector();
				addInterceptors( enum2, interceptors );
			}
		}
		
		return interceptors;
	}
	
	private static void addInterceptors( Enumeration enum1, Vector interceptors )
	{
		while ( enum1.hasMoreElements() )
		{
			Object interceptor = enum1.nextElement();
			if ( interceptor instanceof ISOAPInterceptor )
			{
				interceptors.addElement( interceptor );
			}
			else if ( interceptor instanceof String )
			{
				interceptors.addElement( newInterceptor( (String)interceptor ) );
			}
		}
	}
	
	private static ISOAPInterceptor newInterceptor( String className )
	{
		try
		{
			// A class lacking an accessible no-argument constructor, or one whose constructor
			// fails, reaches the generic catch. There the failure is logged at ERROR level when
			// that level is on, and rethrown as a RuntimeException carrying only a message.
			return (ISOAPInterceptor)ClassLoaders.loadClass( className ).newInstance();
		}
		catch ( ClassCastException cex )
		{
			throw new RuntimeException( className + " did not implement ISOAPInterceptor" );
		}
		catch ( ClassNotFoundException cnf )
		{
			throw new RuntimeException( "unable to find interceptor class " + className );
		}
		catch ( Exception ex )
		{
			String message = "unable to create interceptor object " + className;
			if ( Log.isLogging( ERROR_EVENT ) )
				Log.log( ERROR_EVENT, message, ex );
				
			throw new RuntimeException( message );
		}
	}
}
