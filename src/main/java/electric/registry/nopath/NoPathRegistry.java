package electric.registry.nopath;

import electric.proxy.IReference;
import electric.registry.IRegistry;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.util.Context;

/**
*
*  Returns a web service reference suitable either for the specified interfaces or
*  for the web service interfaces which match the specified url.  This registry
*  binds to it's path only when name is null.
*  
*/

public class NoPathRegistry implements IRegistry
{
	private String defaultPath;
	
	

public NoPathRegistry( String path )
{
	this.defaultPath = path;
}


/**
*  Returns a web service reference suitable either for the specified interfaces or
*  for the web service interfaces at default path.
*/

public IReference
	bind( String path, Class[] interfaces, Context context )
	throws RegistryException
{
	// Only a null name binds here. Any non-null path is left to other registries, so this serves
	// callers that give no path.
	if ( path != null )
		return null;
	
	// The default path goes through the full Registry lookup, so any registered registry may serve
	// it.
	return Registry.getReference( defaultPath, interfaces, context );
}



/**
*  Does nothing
*/

public boolean
	publish( String path, Object object )
	throws RegistryException
{
	return false;
}


/**
*  Does nothing
*/

public boolean
	unpublish( String path )
	throws RegistryException
{
	return false;
}


}
