/*
 * Holds an element path together with a table of namespace prefixes mapped to URIs, which callers
 * fill through setNamespace and read back by prefix or by listing the prefixes.
 */
package electric.soap.security.signature.xml;

import java.util.Enumeration;
import java.util.Hashtable;

public class ElementReference {
	
	private String path;
	
	private Hashtable namespaces = new Hashtable();
	
	public ElementReference( String path ) {
		this.path = path;
	}
	
	public ElementReference( ElementReference elementReference ) {
		this( elementReference.getPath() );
		// Hashtable.clone copies the table, so later setNamespace calls on either reference do not
		// change the other.
		namespaces = (Hashtable)elementReference.namespaces.clone();
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath( String path ) {
		this.path = path;
	}
	
	public Enumeration getNamespaces() {
		return namespaces.keys();
	}
	
	public String getNamespace( String prefix ) {
		return (String)namespaces.get( prefix );
	}
	
	/**
	*  setNamespace allows you to add namespace stuff
	*/
	
	public void setNamespace( String prefix, String uri ) {
		namespaces.put( prefix, uri );
	}
}
