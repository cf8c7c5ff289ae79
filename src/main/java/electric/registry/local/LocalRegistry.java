/*
 * Binds urls that name services on the local server. It turns either the url or a context
 * "endpoint" property into a local path, then looks up the published object through Registry.
 * Publishing and unpublishing are declined by returning false, which lets a caller such as
 * CompoundRegistry move on to other registries.
 */
package electric.registry.local;

import electric.glue.IGLUELoggingConstants;
import electric.proxy.IReference;
import electric.registry.IRegistry;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.Servers;
import electric.util.Context;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.classloader.IHasClassLoader;
import electric.util.log.Log;
import electric.util.string.Strings;
import electric.wsdl.IWSDLConstants;

import java.net.MalformedURLException;

/**
*
*  Allows references to local objects.
*  
*/

public class LocalRegistry implements IRegistry, IWSDLConstants, IGLUELoggingConstants
{

	
/**
*  Returns a reference suitable either for the specified interfaces or
*  for the web service interfaces which match the specified url.
*/

public IReference
	bind( String originalUrl, Class[] interfaces, Context context )
	throws RegistryException
{
	// A null url is not one this registry can bind, so it yields no reference rather than an
	// error.
	if ( originalUrl == null )
		return null;
	
	try{
		String endpoint = context.getStringProperty( "endpoint" );

		// When an endpoint property is present it takes precedence, and the path is derived from
		// it instead of from the url.
		if ( endpoint == null )
			return bindUsingPath( originalUrl, interfaces, context );
		else
		    return bindUsingEndpoint( endpoint, interfaces, context );
	} 
	catch ( RegistryException ex )
	{
		// A RegistryException is rethrown as is, so the generic handler below does not wrap it a
		// second time.
		throw ex;
	}
	catch ( Exception ex )
	{
		// Other failures, such as a malformed url, are logged when exception logging is on and
		// then wrapped with the url in the message.
		String msg = "could not bind to path: " + originalUrl;
		
		if ( Log.isLogging( EXCEPTION_EVENT ) )
			Log.log( EXCEPTION_EVENT, msg, ex );
		
		throw new RegistryException( msg, ex );
	}
}


private IReference
	bindUsingPath( String originalUrl, Class[] interfaces, Context context )
	throws RegistryException, MalformedURLException
{
	// Only urls ending in .wsdl, in any letter case, are handled on this path. The part that
	// Strings.head returns for '.' is what gets parsed.
	if ( !originalUrl.toLowerCase().endsWith( ".wsdl" ) )
		return null;

	String path = getLocal( new XURL( Strings.head( originalUrl, '.' ) ) );
	
	if ( path == null )
		return null;
			
	return getReference( path, interfaces, context );
}


private IReference
	bindUsingEndpoint( String endpoint, Class[] interfaces, Context context )
	throws RegistryException, MalformedURLException
{
	String path = getLocal( new XURL( endpoint ) );

	if ( path == null )
		return null;

	Context newContext = new Context( context );
	// The copied context drops the endpoint, so the nested lookup does not see it again, and the
	// caller's context is left untouched.
	newContext.removeProperty( "endpoint" );
	
	return getReference( path, interfaces, newContext );
}


/**
*  If 'url' is a local url, then returns the corresponding local path, otherwise
*  null.
*/

private String
	getLocal( XURL url )
{
	// A url with a protocol is mapped by Servers.getLocalPath, and a null result means the url is
	// not local. A url without a protocol is already a local path.
	return url.getProtocol() != null
				? Servers.getLocalPath( url )
				: url.getFile();	// local url - return path
}


/**
*  Not implemented
*/

public boolean
	publish( String path, Object object )
	throws RegistryException
{
	// Declining lets other registries take the publish.
	return false;
}


/**
*  Not implemented
*/

public boolean
	unpublish( String path )
	throws RegistryException
{
	return false;
}

	
private IReference
	getReference( String path, Class[] interfaces, Context context )
	throws RegistryException
{
	Object object = Registry.get( path );
	
	if ( object instanceof IHasClassLoader )
	{
		ClassLoader classLoader = ((IHasClassLoader) object).getClassLoader();
			
		if ( classLoader != null &&
				!ClassLoaders.isAncestor( classLoader, ClassLoaders.getContextClassLoader() ) )
		{
			// call soaplocal reference instead
			
			path = Strings.splice( "soaplocal:///", path );
		}
	}
	
	// The final resolution of the path, possibly with the soaplocal prefix added, is delegated to
	// Registry.getReference.
	return Registry.getReference( path, interfaces, context );
}



}
