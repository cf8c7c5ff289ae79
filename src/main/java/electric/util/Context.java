/*
 * Keeps named properties in a Hashtable that maps each name to a Vector of its values. A lookup
 * returns the first value, while the plural methods return all of them. setProperty and
 * addProperty always store at least one value, so a stored Vector is never empty and firstElement
 * is safe. The application instance is a single shared object, and each thread lazily gets its own
 * instance through a ThreadLocal.
 */
package electric.util;

import electric.util.string.Strings;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Named properties. setProperty gives a name one value, addProperty adds another, so a name can
 * hold several values in the order they were added. Context.thread() is one store per thread,
 * Context.application() one for the whole application.
 */
public class Context
{
	/**
	 * One instance shared by the whole application.
	 */
	private static final Context application = new Context();

	private static final ThreadLocal threads = new ThreadLocal()
	{
		// Runs the first time a thread asks, so every thread starts with its own empty Context.
		protected Object initialValue()
		{
			return new Context();
		}
	};

	// name -> Vector of its values
	private final Hashtable properties = new Hashtable();

	public Context()
	{
	}

	/**
	 * A copy of context (none if null); later changes to one leave the other alone.
	 */
	public Context( Context context )
	{
		// Locks the source's table while copying so that its addProperty calls wait. Each Vector
		// is cloned, but the value objects themselves are shared.
		if ( context != null )
			synchronized( context.properties )
			{
				for ( Enumeration names = context.properties.keys(); names.hasMoreElements(); )
				{
					Object name = names.nextElement();
					properties.put( name, ((Vector) context.properties.get( name )).clone() );
				}
			}
	}

	/**
	 * @return the context of the current thread
	 */
	public static Context thread()
	{
		return (Context) threads.get();
	}

	/**
	 * @return the context of the application
	 */
	public static Context application()
	{
		return application;
	}

	/**
	 * @return the system property, or null if it is not set or may not be read
	 */
	public static String getSystemProperty( String name )
	{
		try
		{
			// A security manager may refuse the read, and that refusal is answered with null.
			return System.getProperty( name );
		}
		catch( SecurityException e )
		{
			return null;
		}
	}

	/**
	 * @return the property of context, or null if context is null or lacks it
	 */
	public static Object getProperty( Context context, String name )
	{
		return context == null ? null : context.getProperty( name );
	}

	/**
	 * @return the property of context, or value if context is null or lacks it
	 */
	public static Object getProperty( Context context, String name, Object value )
	{
		return context == null ? value : context.getProperty( name, value );
	}

	/**
	 * @return the first value of the property, or null
	 */
	public Object getProperty( String name )
	{
		Vector values = (Vector) properties.get( name );
		// Only the first value is returned, even when addProperty has stored several.
		return values == null ? null : values.firstElement();
	}

	public Object getProperty( String name, Object value )
	{
		Object result = getProperty( name );
		// A stored null value counts as missing, so the default is returned.
		return result == null ? value : result;
	}

	public String getStringProperty( String name )
	{
		return (String) getProperty( name );
	}

	public String getStringProperty( String name, String value )
	{
		return (String) getProperty( name, value );
	}

	/**
	 * The value may be stored as a number or as its text.
	 */
	public int getIntProperty( String name, int value )
	{
		Object result = getProperty( name );
		// The text is trimmed before parsing, so " 42 " gives 42; non-numeric text throws
		// NumberFormatException.
		return result == null ? value : Integer.parseInt( result.toString().trim() );
	}

	/**
	 * The value may be stored as a Boolean or as its text.
	 */
	public boolean getBooleanProperty( String name, boolean value )
	{
		Object result = getProperty( name );
		// The value is converted to text and passed to Strings.getBoolean along with the default.
		return Strings.getBoolean( result == null ? null : result.toString(), value );
	}

	/**
	 * @return every value of the property, none if it is not set
	 */
	public Enumeration getProperties( String name )
	{
		Vector values = (Vector) properties.get( name );
		// Enumerates a clone, so later additions to the property do not disturb the caller's
		// enumeration.
		return values == null ? new Vector().elements() : ((Vector) values.clone()).elements();
	}

	public Enumeration getPropertyNames()
	{
		// The returned enumeration reads the live table, not a snapshot.
		return properties.keys();
	}

	/**
	 * Replaces every value of the property with value.
	 */
	public void setProperty( String name, Object value )
	{
		Vector values = new Vector();
		values.addElement( value );
		// A fresh one-element Vector replaces the old list outright.
		properties.put( name, values );
	}

	/**
	 * Adds value after the values the property has.
	 */
	public void addProperty( String name, Object value )
	{
		// Locking keeps two concurrent adds to a new name from each creating a list and losing one
		// value.
		synchronized( properties )
		{
			Vector values = (Vector) properties.get( name );

			if ( values == null )
				properties.put( name, values = new Vector() );

			values.addElement( value );
		}
	}

	/**
	 * @return the first value of the removed property, or null
	 */
	public Object removeProperty( String name )
	{
		// The whole list is removed, though only its first value is returned.
		Vector values = (Vector) properties.remove( name );
		return values == null ? null : values.firstElement();
	}

	/**
	 * Same as removeProperty.
	 */
	public Object remove( String name )
	{
		return removeProperty( name );
	}

	/**
	 * @return every value of the removed property
	 */
	public Enumeration removeProperties( String name )
	{
		Vector values = (Vector) properties.remove( name );
		// The removed Vector is no longer shared, so it is enumerated directly without copying.
		return values == null ? new Vector().elements() : values.elements();
	}
}
