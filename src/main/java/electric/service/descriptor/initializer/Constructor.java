/*
 * Turns a descriptor into its starting service. It points the instantiator at the loader and
 * records the class the instantiator returns as the descriptor's object. It then copies each
 * setting into the service context: single settings only when present, and list settings one value
 * at a time.
 */
package electric.service.descriptor.initializer;

import electric.service.descriptor.IInitializer;
import electric.service.descriptor.ServiceDescriptor;
import electric.util.Context;
import electric.util.constructor.IInstantiator;

/**
 * The first initializer of every descriptor: the service object is the class of the
 * descriptor's instantiator, and the descriptor's settings become properties of the service
 * context.
 */
public final class Constructor implements IInitializer
{
	public void create( ServiceDescriptor descriptor, ClassLoader loader ) throws Throwable
	{
		IInstantiator instantiator = descriptor.instantiator;
		// A null loader keeps the instantiator's current one; setting the loader first makes
		// getReturnType resolve the class through it.
		if ( loader != null )
			instantiator.setClassLoader( loader );

		Class type = instantiator.getReturnType();
		descriptor.setObject( type );

		Context context = descriptor.getContext();
		context.setProperty( "className", type.getName() );
		set( context, "activation", descriptor.activation );
		set( context, "dataDirectory", descriptor.dataDirectory );
		set( context, "description", descriptor.description );
		set( context, "endpoint", descriptor.endpoint );
		set( context, "namespace", descriptor.namespace );
		set( context, "soapAction", descriptor.soapAction );
		set( context, "style", descriptor.style );
		set( context, "use", descriptor.use );
		set( context, "targetNamespace", descriptor.targetNamespace );
		add( context, "interface", descriptor.intf );
		add( context, "method", descriptor.methods );
		add( context, "xmlInclude", descriptor.xmlInclude );
		add( context, "inboundSoapRequestInterceptor", descriptor.inboundSoapRequestInterceptor );
		add( context, "outboundSoapResponseInterceptor", descriptor.outboundSoapResponseInterceptor );
	}

	private static void set( Context context, String name, String value )
	{
		// Absent settings are skipped, so the context keeps any value it already had under that
		// name.
		if ( value != null )
			context.setProperty( name, value );
	}

	private static void add( Context context, String name, Object[] values )
	{
		// Each element becomes one more value under the same name. An empty array adds nothing,
		// and the array itself must not be null.
		for ( int i = 0; i < values.length; i++ )
			context.addProperty( name, values[ i ] );
	}
}
