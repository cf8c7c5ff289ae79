/*
 * Static entry point for publishing objects as services and binding proxies to them. Publishing
 * wraps an object with the service factory and hands it to the compound registry. Binding asks the
 * compound registry for an IReference and wraps it in a dynamic proxy whose Handler forwards each
 * call. Lookups by path go straight to the directory registry, and a loader registered at class
 * load serves the WSDL of published services.
 */
package electric.registry;

import electric.directory.DirectoryException;
import electric.directory.IContainer;
import electric.proxy.IProxy;
import electric.proxy.IReference;
import electric.registry.compound.CompoundRegistry;
import electric.registry.directory.DirectoryRegistry;
import electric.service.IService;
import electric.service.IServiceFactory;
import electric.service.wrapper.ServiceWrapper;
import electric.util.Context;
import electric.util.XURL;
import electric.util.resourceloader.IResourceLoader;
import electric.util.resourceloader.ResourceLoaders;
import electric.wsdl.WSDL;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The registry of the process: objects are published as services under paths, and proxies are
 * bound to services by path or URL. Binding and publishing go through a compound registry whose
 * children are added by the configuration; the directory registry that holds the published
 * services is always one of them, under the name "directory". The WSDL of a published service
 * can be loaded as the resource "soaplocal:///path".
 */
public final class Registry
{
	private static final CompoundRegistry compound = new CompoundRegistry();
	private static final DirectoryRegistry directory = new DirectoryRegistry();
	private static final IServiceFactory serviceFactory = new ServiceWrapper();

	/**
	 * Runs once when the class loads, so the directory child and the soaplocal loader are in place
	 * before any static method here can run.
	 */
	static
	{
		compound.addRegistry( "directory", directory );
		ResourceLoaders.addResourceLoader( new Loader() );
	}

	/**
	 * Called when the product starts; the registry is ready once the class is loaded.
	 */
	public static void startup()
	{
	}

	public static CompoundRegistry getCompoundRegistry()
	{
		return compound;
	}

	public static IServiceFactory getServiceFactory()
	{
		return serviceFactory;
	}

	//
	// publishing

	public static void publish( String path, Object object )
		throws RegistryException
	{
		publish( path, object, (Context)null );
	}

	/**
	 * Publishes the object so that only the methods of the given interface are exposed.
	 */
	public static void publish( String path, Object object, Class intf )
		throws RegistryException
	{
		// The restriction travels as the interface's class name in the "interface" property of a
		// fresh context, which is then set on the service.
		Context context = new Context();
		context.addProperty( "interface", intf.getName() );
		publish( path, object, context );
	}

	/**
	 * Wraps the object as a service with the service factory and publishes it. A non-null context
	 * becomes the context of the service.
	 */
	public static void publish( String path, Object object, Context context )
		throws RegistryException
	{
		IService service;
		try
		{
			// Any failure of the factory, checked or unchecked, becomes a RegistryException that
			// names the object.
			service = serviceFactory.newService( object );
		}
		catch ( Exception ex )
		{
			throw new RegistryException( "could not create a service for " + object, ex );
		}

		if ( context != null )
			service.setContext( context );

		// The compound registry reports a refusal by returning false, which is turned into an
		// exception here.
		if ( !compound.publish( path, service ) )
			throw new RegistryException( "could not publish to path: " + path );
	}

	public static void unpublish( String path )
		throws RegistryException
	{
		compound.unpublish( path );
	}

	/**
	 * Returns the object published at the path, or null.
	 */
	public static Object get( String path )
		throws RegistryException
	{
		return directory.get( path );
	}

	/**
	 * Returns the path of the object below the root path, or null if it is not published there.
	 */
	public static String getPath( String root, Object object )
	{
		// Directory and registry failures, and a root that is not a container, all give null
		// instead of an exception.
		try
		{
			Object container = directory.get( root );
			return container instanceof IContainer ? ((IContainer)container).getPath( object ) : null;
		}
		catch ( DirectoryException ex )
		{
			return null;
		}
		catch ( RegistryException ex )
		{
			return null;
		}
	}

	/**
	 * Returns the paths under which the object is published.
	 */
	public static String[] getAllPaths( Object object )
	{
		// At most one path is found, the one the root container reports, so the array has zero or
		// one element.
		String path = getPath( "/", object );
		return path == null ? new String[ 0 ] : new String[]{ path };
	}

	//
	// binding

	/**
	 * Returns a reference to the service at the path or URL, or null if no registry binds it.
	 */
	public static IReference getReference( String path, Class[] interfaces, Context context )
		throws RegistryException
	{
		return compound.bind( path, interfaces, context );
	}

	/**
	 * Returns a proxy that is invoked by method name with string arguments.
	 */
	public static IProxy bind( String path )
		throws RegistryException
	{
		return (IProxy)bind( path, new Class[ 0 ], new Context() );
	}

	public static Object bind( String path, Class intf )
		throws RegistryException
	{
		return bind( path, intf, new Context() );
	}

	/**
	 * Returns a proxy that implements the interface and calls the service at the path or URL. The
	 * context holds the settings of the proxy, such as a ProxyContext.
	 */
	public static Object bind( String path, Class intf, Context context )
		throws RegistryException
	{
		return bind( path, new Class[]{ intf }, context );
	}

	private static Object bind( String path, Class[] interfaces, Context context )
		throws RegistryException
	{
		IReference reference = getReference( path, interfaces, context );
		if ( reference == null )
			throw new RegistryException( "could not bind to path: " + path );

		// IProxy is added after the requested interfaces so every proxy also supports calls by
		// name; for example, binding with one interface Foo gives the types Foo and IProxy.
		Class[] types = new Class[ interfaces.length + 1 ];
		System.arraycopy( interfaces, 0, types, 0, interfaces.length );
		types[ interfaces.length ] = IProxy.class;
		// The chosen loader must see IProxy as well as every interface for the proxy class to be
		// defined; with no interfaces, IProxy's own loader is used.
		ClassLoader loader = interfaces.length > 0 ? interfaces[ 0 ].getClassLoader() : IProxy.class.getClassLoader();
		return Proxy.newProxyInstance( loader, types, new Handler( reference ) );
	}

	/**
	 * Passes the calls on a proxy to its reference; each call gets a fresh call context.
	 */
	private static final class Handler implements InvocationHandler
	{
		private final IReference reference;

		Handler( IReference reference )
		{
			this.reference = reference;
		}

		public Object invoke( Object proxy, Method method, Object[] args )
			throws Throwable
		{
			// Object methods are answered locally and never reach the service: equals compares
			// proxy identity, hashCode uses the identity hash, and toString names the reference.
			if ( method.getDeclaringClass() == Object.class )
			{
				if ( method.getName().equals( "equals" ) )
					return Boolean.valueOf( proxy == args[ 0 ] );
				if ( method.getName().equals( "hashCode" ) )
					return Integer.valueOf( System.identityHashCode( proxy ) );
				return "Proxy( " + reference + " )";
			}

			// A call to IProxy.invoke arrives with the method name and the string array as its two
			// arguments and goes to the string form of the reference's invoke.
			if ( method.getDeclaringClass() == IProxy.class )
				return reference.invoke( (String)args[ 0 ], (String[])args[ 1 ], new Context() ).getObject();

			// The proxy machinery passes null for a method with no parameters, so an empty array
			// is sent instead.
			return reference.invoke( method, args == null ? new Object[ 0 ] : args, new Context() ).getObject();
		}
	}

	/**
	 * Loads "soaplocal:" names: the WSDL document of the service published at the path, which
	 * may end in ".wsdl".
	 */
	private static final class Loader implements IResourceLoader
	{
		public byte[] loadResource( String name, Context context )
			throws IOException
		{
			if ( !name.startsWith( "soaplocal:" ) )
				return null;

			// If the URL's file is "/calc.wsdl", the five-character suffix is cut off, leaving
			// "/calc" as the published path.
			String path = new XURL( name ).getFile();
			if ( path.endsWith( ".wsdl" ) )
				path = path.substring( 0, path.length() - 5 );

			try
			{
				Object service = get( path );
				// A missing object, an object that is not a service, or a service without WSDL all
				// give null instead of an error.
				WSDL wsdl = service instanceof IService ? ((IService)service).getWSDL() : null;
				return wsdl == null ? null : wsdl.getDocument().getByteArray().getBytes();
			}
			catch ( RegistryException ex )
			{
				// Registry failures are rethrown as IOException, the only checked type that
				// loadResource declares.
				throw new IOException( ex.toString() );
			}
		}
	}
}
