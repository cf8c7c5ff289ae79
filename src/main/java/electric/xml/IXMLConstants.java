/*
 * Escaping table and the two reserved namespace names; SPECIALS and SUBSTITUTES pair by index, so
 * '<' at index 1 becomes "&lt;".
 */
package electric.xml;

/**
 * Characters that text and attribute values cannot hold as they are, and what is written instead.
 */
public interface IXMLConstants
{
    char[] SPECIALS = { '&', '<', '>', '"', '\'' };
    String[] SUBSTITUTES = { "&amp;", "&lt;", "&gt;", "&quot;", "&apos;" };
    String XMLNS_NAMESPACE = "http://www.w3.org/2000/xmlns/";
    String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";
}
