package electric.registry.compound;

import electric.proxy.IReference;
import electric.registry.IRegistry;
import electric.registry.IRegistryListener;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.util.Context;
import electric.util.array.ArrayUtil;

import java.util.Enumeration;
import java.util.Hashtable;

/**
*
*	This class implements a compound registry, which can consist
*	multiple child registries that are used to bind to a URL.  Child
*	registries are checked in priority order until one of the
*	registries correctly binds to the url, or no registries match.
*	Listeners can also be registered that listen for changes to this
*	registry.  Listeners are notified when a new url is published, or
*	when an existing url is unpublished.
*
*/

public class CompoundRegistry implements IRegistry
{
	
	/**
	 * Lower priority values are consulted first.
	 */
	private static final int DEFAULT_PRIORITY = 5;
	
	/**
	 * Kept sorted by ascending priority. The field is reassigned on every add or remove.
	 */
	private Entry[] entries = new Entry[0];
	/**
	 * Hashtable synchronizes its own methods, so the listener methods below do not take this
	 * object's lock.
	 */
	private final Hashtable nameToListener = new Hashtable();
	


/**
*  Adds a new child registry with default priority
*
*  @param name   a name to associate with the registry
*  @param registry   an IRegistry implementation
*/

public synchronized void
	addRegistry( String name, IRegistry registry )
{
	addRegistry( name, registry, DEFAULT_PRIORITY );
}


/**
*  Adds a new child registry with specified priority
*
*  @param name   a name to associate with the registry
*  @param registry   an IRegistry implementation
*  @param priority   the registry priority
*/

public synchronized void
	addRegistry( String name, IRegistry registry, float priority )
{
	// wrap in entry class
	
	Entry entry = new Entry( name, priority, registry );
	
	// find place to add the entry
	
	for ( int i=0; i<entries.length; i++ )
	{
		// Strict less-than places a new entry after existing entries of equal priority, so ties
		// keep insertion order.
		if (  priority < entries[ i ].priority )
		{
			// insert here i
			
			entries = (Entry[]) ArrayUtil.insertElementAt( entries, entry, i );
			
			return;		// Exit: done
		}
	}
	
	// add at end
	
	entries = (Entry[]) ArrayUtil.addElement( entries, entry );
}



/**
*  Returns the child registry with the specified name
*  
*  @param name   the name associated with the registry
*  @return the child registry
*/

public synchronized IRegistry
	getRegistry( String name )
{
	// Names are not checked for uniqueness; the first match in priority order is the one returned.
	for( int i=0; i<entries.length; i++ )
		if ( entries[ i ].name.equals( name ) )
			return entries[ i ].registry;
	
	return null;
}



/**
*  Removes the child registry with the specified name
*  
*  @param name   the name associated with the registry
*  @return the child registry
*/

public synchronized IRegistry
	removeRegistry( String name )
{
	// Only the first entry with this name is removed; later duplicates stay.
	for( int i=0; i<entries.length; i++ )
		if ( entries[ i ].name.equals( name ) )
		{
			// remove
			
			IRegistry registry = entries[ i ].registry;
			
			entries = (Entry[]) ArrayUtil.removeElementAt( entries, i );
			
			return registry;
		}
	
	return null;
}


/**
*  Adds a registry listener with specified name
*
*  @param name   a name to associate with the listener
*  @param listener   an IRegistryListerner implementation
*
*  @return the previous listener associated with the name, if any
*/

public IRegistryListener
	addListener( String name, IRegistryListener listener )
{
	// A listener added under an existing name replaces the old one, which is returned. Hashtable
	// rejects a null name or listener with NullPointerException.
	return (IRegistryListener) nameToListener.put( name, listener );
}


/**
*  Returns the listener associated with the specified name
*  
*  @param name   the name associated with the listener
*  @return the listener
*/

public IRegistryListener
	getListener( String name )
{
	return (IRegistryListener) nameToListener.get( name );
}


/**
*  Removes the listener associated with the specified name
*  
*  @param name   the name associated with the listener
*  @return the listener
*/

public IRegistryListener
	removeListener( String name )
{
	return (IRegistryListener) nameToListener.remove( name );
}


/**
*  Returns a web service reference suitable either for the specified interfaces or
*  for the web service interfaces which match the specified name according to the
*  enclosed registries.
*
*  @param name   name used to bind to the service
*  @param interfaces   an array of interface classes that the reference should support
*  @param context   a Context object suitable for creating a binding
*
*  @return a web service reference or null if not found
*/

public IReference
	bind( String name, Class[] interfaces, Context context )
	throws RegistryException
{
	// The first child in priority order that returns a non-null reference wins; null means no
	// child matched.
	for ( int i=0; i<entries.length; i++ )
	{
		IReference ref = entries[ i ].registry.bind( name, interfaces, context );
			
		if ( ref != null )
			return ref;
	}

	return null;
}



/**
*  Publishes an object in the specified path. Returns true if
*  successful.
*
*  @param name   name used to bind to the service
*  @param object   an object to bind to the service
*
*/

public boolean
	publish( String name, Object object )
	throws RegistryException
{
	// Backslashes become forward slashes before any child sees the name, e.g. "a\b" is published
	// as "a/b".
	name = name.replace( '\\', '/' );
	
	for ( int i=0; i<entries.length; i++ )
	{
		final IRegistry registry = entries[ i ].registry;
			
		if ( registry.publish( name, object ) )
		{
			// Listeners hear only about the child that accepted the object, and are notified once.
			for ( Enumeration e=nameToListener.elements(); e.hasMoreElements(); )
				((IRegistryListener)e.nextElement()).published( registry, name, object );
			
			return true;
		}
	}

	return false;
}


/**
*  Unpublishes an object located in the specified path.
*
*  @param name   name used to lookup the service
*  @return true if successful
*/

public boolean
	unpublish( String name )
	throws RegistryException
{
	// Fetched before removal so listeners can be told which object was unpublished.
	Object object = Registry.get( name );
	
	for ( int i=0; i<entries.length; i++ )
	{
		final IRegistry registry = entries[ i ].registry;
			
		if ( registry.unpublish( name ) )
		{
			for ( Enumeration e=nameToListener.elements(); e.hasMoreElements(); )
				((IRegistryListener)e.nextElement()).unpublished( registry, name, object );
			
			return true;
		}
	}

	return false;
}




}
