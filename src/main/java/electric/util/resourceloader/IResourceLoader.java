package electric.util.resourceloader;

import electric.util.Context;

import java.io.IOException;

/**
 * A loader in the chain of ResourceLoaders.
 */
public interface IResourceLoader
{
	/**
	 * @return the bytes of the resource, or null if this loader does not serve it
	 */
	byte[] loadResource( String name, Context context ) throws IOException;
}
