package electric.registry.directory;

import electric.directory.Directory;
import electric.directory.DirectoryException;
import electric.directory.IDirectory;
import electric.proxy.IReference;
import electric.registry.IRegistry;
import electric.registry.RegistryException;
import electric.service.IService;
import electric.util.Context;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.classloader.IHasClassLoader;
import electric.wsdl.IWSDLConstants;

/**
*
*  Handles binding for services
*  
*/

public class DirectoryRegistry implements IRegistry, IWSDLConstants
{
	private IDirectory directory;


public DirectoryRegistry()
{
	directory = new Directory();
}


public DirectoryRegistry( IDirectory directory )
{
	this.directory = directory;
}


/**
*  Sets the directory (or namespace) associated with a specific path
*/

public void
	setDirectory( String path, IDirectory directory )
	throws DirectoryException
{
	// "/" replaces the root directory itself. Any other path is stored as an entry inside the
	// current root.
	if ( path.equals( "/" ) )
		this.directory = directory;
	else
		this.directory.put( path, directory );
}


/**
*  Returns the directory (or namespace) associated with this registry
*/

public IDirectory
	getDirectory()
{
	return directory;
}


/**
*  Returns the directory (or namespace) associated with a specific path
*/

public IDirectory
	getDirectory( String path )
	throws DirectoryException
{
	// Throws ClassCastException if the path holds an object that is not an IDirectory.
	return (IDirectory) directory.get( path );
}


public Object
	get( String path )
	throws RegistryException
{
	try{
		return directory.get( path );
	} catch ( DirectoryException e ) {
		throw new RegistryException( e );
	}
}

 	
/**
*  Returns a web service reference suitable either for the specified interfaces or
*  for the web service interfaces which match the specified url.
*/

public IReference
	bind( String url, Class[] interfaces, Context context )
	throws RegistryException
{
	// Null urls, urls starting with "?" and urls with a protocol are left to other registries.
	if ( url == null || url.startsWith( "?" ) || XURL.hasProtocol( url ) )
		return null;
	
	Object object = get( url );

	// make sure class loaders make sense
	
	if ( object instanceof IHasClassLoader
		&& !ClassLoaders.isAncestor( ((IHasClassLoader) object).getClassLoader(), ClassLoaders.getContextClassLoader() ) )
		return null;

	IReference ref = null;

	// Only published IService objects yield a reference; anything else, including a missing entry,
	// gives null.
	if ( object instanceof IService )
		ref = ((IService) object).getReference();

	return ref;		// returns null if not found
}


/**
*  Publishes an object in the specified path. Returns true if successful.
*/

public boolean
	publish( String path, Object object )
	throws RegistryException
{
	// Returning false leaves protocol paths to other registries in a compound registry.
	if ( XURL.hasProtocol( path ) )	// don't allow protocols
		return false;
	
	try{
		directory.put( path, object );
	} catch ( DirectoryException ex ) {
		throw new RegistryException( ex );
	}
	
	return true;
}


/**
*  Unpublishes an object located in the specified path.
*/

public boolean
	unpublish( String path )
	throws RegistryException
{
	if ( XURL.hasProtocol( path ) )	// don't allow protocols
		return false;
	
	try{
		directory.remove( path );
	} catch ( DirectoryException ex ) {
		throw new RegistryException( ex );
	}
	
	return true;
}


}
