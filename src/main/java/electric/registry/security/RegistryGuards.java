package electric.registry.security;

import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.security.guards.path.PathGuards;
import electric.service.IService;
import electric.util.Enumerations;
import electric.util.string.Strings;

import java.util.Enumeration;

/**
 * Checks the guards of the registered service at a path before the ordinary path guards.
 */
public class RegistryGuards extends PathGuards  {
	private String root;
	private String servletPath;

 public RegistryGuards (String root, String servletPath){
	this.root = root;
	this.servletPath = servletPath;
 }
	/** 
	 * never reports itself as empty, since guards may come from the registry
	 */
	public boolean isEmpty() {
		return false;
	}
	
	/**
	 * returns the guards of the registered service at the path, followed by the path guards
	 */
	public synchronized Enumeration getGuards( String path ) {
		//handle root ( of servlet ) first
		if ( path.equals("/")){
			// The servlet root is resolved against root only, and registry service guards are
			// never consulted for it.
			return super.getGuards(root != null ? Strings.splice( root, path) : path );
		}

		//handle root of registry on way back
		if ( servletPath != null && ! path.startsWith( servletPath ) )
			return super.getGuards( path );

		// Removes the servlet prefix so the remaining path matches registry names before root is
		// spliced on.
		if ( servletPath != null )
			path = path.substring( servletPath.length() );

		if ( root != null )
			path = Strings.splice( root, path);

		// A failed registry lookup falls back to the path guards alone.
		try {
			Object matched = Registry.get( path );
			if ( matched instanceof IService ){
				Enumeration guards = ((IService)matched).getContext().getProperties( "guard" );
				// A service that declares no guard property gets the path guards only.
				if ( guards.hasMoreElements() )
					return new Enumerations( guards, super.getGuards( path ) );
			}
		}
		catch( RegistryException rx ){}

		return super.getGuards( path );
	}
	
}
