/*
 * Lets ResourceLoaders fetch http and https resources with a GET request. The class registers one
 * instance of itself when it is loaded, and calling startup is enough to load it.
 */
package electric.http.loader;

import electric.http.OutboundHTTPRequest;
import electric.util.Context;
import electric.util.resourceloader.IResourceLoader;
import electric.util.resourceloader.ResourceLoaders;

import java.io.IOException;

/**
 * Loads http and https resources, such as WSDL documents, with an HTTP GET.
 */
public final class HTTPResourceLoader implements IResourceLoader
{
	static
	{
		// Runs once per class loading, so only one loader is added, however many times startup is
		// called.
		ResourceLoaders.addResourceLoader( new HTTPResourceLoader() );
	}

	/**
	 * Called when the product starts; the loader is added once the class is loaded.
	 */
	public static void startup()
	{
	}

	/**
	 * @param context the settings of the request, such as a proxy or credentials; may be null
	 * @return the body of the resource, or null if the name is not an http or https url
	 */
	public byte[] loadResource( String name, Context context ) throws IOException
	{
		// A null return lets other loaders in ResourceLoaders try names that are not http or
		// https.
		if( !name.startsWith( "http://" ) && !name.startsWith( "https://" ) )
			return null;

		// A null context is replaced by an empty one, so the request has no proxy or credential
		// settings.
		return new OutboundHTTPRequest().get( name, context == null ? new Context() : context );
	}
}
