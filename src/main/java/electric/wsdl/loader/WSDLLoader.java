/*
 * Gives one entry point for WSDL objects. WSDLs loaded by path come from a static cache filled on
 * first use, while WSDLs generated from method descriptors or classes are built fresh on every
 * call and never cached.
 */
package electric.wsdl.loader;

import electric.service.descriptor.MethodDescriptor;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.ParseException;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Loads WSDL documents by path, keeping each in a cache, and generates the WSDL of services.
 */
public final class WSDLLoader
 {
	private static Hashtable cache = new Hashtable();

	/**
	 * Returns the cached WSDL of the path, or parses and caches it.
	 */
	public static WSDL getWSDL( String path, Context context )
	 throws IOException, ParseException, WSDLException
	 {
		// A failed parse throws before the insert, so errors are not cached and a later call tries
		// again.
		WSDL wsdl = (WSDL)cache.get( path );
		if( wsdl == null )
		 {
			wsdl = new WSDL( path, context );
			addToCache( path, wsdl );
		 }

		return wsdl;
	 }

	public static WSDL getWSDL( String name, String targetNamespace, XURL endpoints[], String description, Context context, MethodDescriptor methods[] )
	 throws WSDLException, SchemaException
	 {
		return new WSDL( name, targetNamespace, endpoints, description, context, methods );
	 }

	public static WSDL getWSDL( String name, String targetNamespace, XURL endpoints[], String description, Context context, Class implementation, Class interfaces[] )
	 throws WSDLException, SchemaException
	 {
		return new WSDL( name, targetNamespace, endpoints, description, context, implementation, interfaces );
	 }

	public static void addToCache( String path, WSDL wsdl )
	 {
		cache.put( path, wsdl );
	 }

	public static void clearCache()
	 {
		// Later lookups by path parse the documents again; WSDL objects already handed out stay in
		// use by whoever holds them.
		cache.clear();
	 }
 }
