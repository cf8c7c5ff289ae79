/*
 * Builds a new TMEXPath on every call, so no XPath object is shared. getSimplePath binds each of
 * an ElementReference's prefixes before evaluating its path; the signature processor and the
 * guards use it to turn references into nodes.
 */
package electric.soap.security.util;

import electric.soap.security.signature.xml.ElementReference;
import electric.xml.Element;
import electric.xml.IXPath;
import electric.xml.xpath.NodeSet;
import electric.xml.xpath.TMEXPath;

import java.util.Enumeration;

/**
 * XPaths for WS-Security, evaluated by the built-in XPath engine whatever XPath factory is
 * configured, since signatures and encryption need its namespace and node handling.
 */
public final class SecurityXPathFactory
{
	public static IXPath createXPath( String xpath )
	{
		return new TMEXPath( xpath );
	}

	/**
	 * The nodes the path of the reference selects from root, with the reference's namespace
	 * bindings. A name without prefix in the path matches by local name.
	 */
	public static NodeSet getSimplePath( Element root, ElementReference reference )
	{
		IXPath xpath = createXPath( reference.getPath() );
		// The bindings are set before evaluation so that prefixed names in the path resolve.
		for ( Enumeration prefixes = reference.getNamespaces(); prefixes.hasMoreElements(); )
		{
			String prefix = (String)prefixes.nextElement();
			xpath.setNamespace( prefix, reference.getNamespace( prefix ) );
		}

		return new NodeSet( xpath.getNodes( root ) );
	}
}
