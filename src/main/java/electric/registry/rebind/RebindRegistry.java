package electric.registry.rebind;

import electric.proxy.IReference;
import electric.proxy.rebind.RebindReference;
import electric.registry.IRegistry;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.util.Context;
import electric.util.http.HTTPUtil;

/**
*
*   This registry handles rebind paths.
*   
*/

public final class RebindRegistry implements IRegistry
{
	private String trigger;


public RebindRegistry( String trigger )
{
	this.trigger = trigger;
}


/**
*  Returns a web service reference suitable either for the specified interfaces or
*  for the web service interfaces which match the specified url.
*/

public IReference
	bind( String path, Class[] interfaces, Context context )
	throws RegistryException
{
	// Handles only paths that start with the trigger and carry a "failover" parameter. A null path
	// throws NullPointerException here.
	if ( !path.startsWith( trigger ) || !HTTPUtil.hasParameter( path, "failover" ) )
		return null;
	
	// Without removing "failover", endPath would still pass the test above when resolved again.
	String endPath = HTTPUtil.removeParameter( path, "failover" );

	// With "lazy" no reference is made now, and the RebindReference is created with null.
	IReference ref = HTTPUtil.hasParameter( endPath, "lazy" )
				? null
				: Registry.getReference( endPath, interfaces, context );

	return new RebindReference( Registry.getCompoundRegistry(), endPath, interfaces, context, ref );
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
