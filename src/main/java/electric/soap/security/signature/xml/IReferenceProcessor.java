package electric.soap.security.signature.xml;

import electric.xml.Element;

/**
 * Links a ds:Reference to the element it signs.
 */
public interface IReferenceProcessor
{
	/**
	 * The URI by which a reference refers to the element, giving the element an id if needed.
	 */
	String getURI( Element element );

	/**
	 * The element of the message under root that the URI refers to, or null.
	 */
	Element dereference( Element root, String uri );
}
