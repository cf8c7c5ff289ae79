/*
 * Keeps a process-wide table of protocol factories and uses it to turn <binding> and <port>
 * elements into protocol-specific objects. Each factory is asked in turn, with a fallback to the
 * base classes.
 */
package electric.wsdl;

import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The WSDL factories by protocol name, such as "soap" or "getpost".
 */
public final class WSDLFactories
 {
	private static Hashtable factories = new Hashtable();

	/**
	 * A factory added under a name already present replaces the old one.
	 */
	public static void addFactory( String protocol, IWSDLFactory factory )
	 {
		factories.put( protocol, factory );
	 }

	public static IWSDLFactory getFactory( String protocol )
	 {
		return (IWSDLFactory)factories.get( protocol );
	 }

	/**
	 * A binding that no factory knows is kept as a plain Binding.
	 */
	public static Binding newBinding( WSDL wsdl, String namespace, Element element )
	 throws WSDLException, SchemaException
	 {
		// Hashtable enumeration does not follow insertion order, so when two factories both accept
		// an element, which one wins is not fixed.
		for( Enumeration en = factories.elements(); en.hasMoreElements(); )
		 {
			Binding binding = ((IWSDLFactory)en.nextElement()).newBinding( wsdl, namespace, element );
			if( binding != null )
			 return binding;
		 }

		// The fallback still parses the name and port type, so a missing type attribute fails here
		// too.
		return new Binding( wsdl, namespace, element );
	 }

	/**
	 * A port that no factory knows is kept as a plain Port.
	 */
	public static Port newPort( Service service, Element element )
	 throws WSDLException, SchemaException
	 {
		for( Enumeration en = factories.elements(); en.hasMoreElements(); )
		 {
			Port port = ((IWSDLFactory)en.nextElement()).newPort( service, element );
			if( port != null )
			 return port;
		 }

		return new Port( service, element );
	 }
 }
