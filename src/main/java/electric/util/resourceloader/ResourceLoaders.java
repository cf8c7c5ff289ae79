/*
 * Keeps a static array of loaders that is replaced by a longer one on each add; loadResource tries
 * the loaders in order and falls back to ClassLoaders.loadResource with a URL derived from the
 * name.
 */
package electric.util.resourceloader;

import electric.util.Context;
import electric.util.XURL;
import electric.util.array.ArrayUtil;
import electric.util.classloader.ClassLoaders;

import java.io.IOException;

/**
 * Loads resources through a chain of loaders. The added loaders (such as the HTTP loader) are
 * asked first, in the order added; then a name without a protocol, or a file:/ name, is looked
 * up on the class path and then in the file system, and any other URL is opened.
 */
public final class ResourceLoaders
{
	private static IResourceLoader[] loaders = new IResourceLoader[ 0 ];

	public static synchronized void addResourceLoader( IResourceLoader loader )
	{
		// Synchronized so two concurrent adds cannot lose one; the field receives a new array,
		// leaving arrays already read by loadResource as they were.
		loaders = (IResourceLoader[]) ArrayUtil.addElement( loaders, loader );
	}

	/**
	 * @return the bytes of the resource
	 * @throws java.io.FileNotFoundException if it cannot be found
	 */
	public static byte[] loadResource( String name )
		throws IOException
	{
		return loadResource( name, null );
	}

	/**
	 * @param context passed on to the added loaders, may be null
	 * @return the bytes of the resource
	 * @throws java.io.FileNotFoundException if it cannot be found
	 */
	public static byte[] loadResource( String name, Context context )
		throws IOException
	{
		// Read once into a local, so the whole pass uses one array even if a loader is added
		// meanwhile.
		IResourceLoader[] loaders = ResourceLoaders.loaders;

		for ( int i = 0; i < loaders.length; i++ )
		{
			byte[] bytes = loaders[ i ].loadResource( name, context );

			// The first non-null result wins; null passes the name on to the next loader.
			if ( bytes != null )
				return bytes;
		}

		// A name without a protocol becomes a file URL: "conf/app.xml" becomes
		// "file:/conf/app.xml".
		return ClassLoaders.loadResource( XURL.hasProtocol( name ) ? name : "file:/" + name );
	}
}
