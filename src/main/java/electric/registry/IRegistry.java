/*
 * Contract for registries: publish and unpublish report through a boolean whether they handled the
 * path, and bind returns a reference.
 */
package electric.registry;

import electric.proxy.IReference;
import electric.util.Context;

public interface IRegistry
{
	
public boolean
	publish( String path, Object object )
	throws RegistryException;
	
public boolean
	unpublish( String path )
	throws RegistryException;
	
public IReference
	bind( String path, Class[] interfaces, Context context )
	throws RegistryException;
}
