/*
 * Abstract root of the node tree: every node keeps a parent link, reads and writes itself through
 * NodeReader and NodeWriter, and gets its text form by writing into an in-memory writer. It also
 * supplies the DOM defaults for a node without children, which Parent overrides.
 */
package electric.xml;

import electric.util.io.FastStringWriter;

import java.io.IOException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * Base of every node. A node reads itself from a NodeReader and writes itself to a NodeWriter.
 * DOM methods that the model does not support throw NOT_SUPPORTED_ERR.
 */
public abstract class Node implements org.w3c.dom.Node
{
    /**
     * Set by Parent.addChild when the node is linked in; null for a detached node or the root.
     */
    protected Parent parent;

    public abstract Object clone();

    public abstract void read( NodeReader in ) throws IOException, NamespaceException;

    public abstract void write( NodeWriter out ) throws IOException;

    /**
     * The element or document holding this node; for an attribute, its element.
     */
    public Parent getParent()
    {
        return parent;
    }

    public Document getDocument()
    {
        Node node = this;

        // Walks up to the root; a subtree not under a Document gives null, so getOwnerDocument is
        // null too.
        while( node.parent != null )
            node = node.parent;

        return node instanceof Document ? (Document) node : null;
    }

    /**
     * Written with the given indent per level; a negative indent adds no line breaks.
     */
    public String toString( int indent )
    {
        FastStringWriter writer = new FastStringWriter( 256 );

        try
        {
            // An IOException ends the write, and the text produced so far is returned.
            write( new NodeWriter( writer, indent ) );
        }
        catch( IOException exception ) {}

        return writer.toString();
    }

    public String toString()
    {
        // Indents two spaces per nesting level.
        return toString( 2 );
    }

    static DOMException unsupported()
    {
        // Shared by the DOM methods this model does not implement.
        return new DOMException( DOMException.NOT_SUPPORTED_ERR, "not supported" );
    }

    //-----------------------
    // DOM
    //-----------------------
    public String getNodeValue() { return null; }
    /**
     * Ignored, as the DOM allows for nodes whose value is null.
     */
    public void setNodeValue( String value ) {}
    public org.w3c.dom.Node getParentNode() { return parent; }
    /**
     * Returns a new empty list on every call, matching the no-children defaults below.
     */
    public NodeList getChildNodes() { return new Nodes(); }
    public org.w3c.dom.Node getFirstChild() { return null; }
    public org.w3c.dom.Node getLastChild() { return null; }
    public org.w3c.dom.Node getPreviousSibling() { return null; }
    public org.w3c.dom.Node getNextSibling() { return null; }
    public NamedNodeMap getAttributes() { return null; }
    public org.w3c.dom.Document getOwnerDocument() { return getDocument(); }

    /**
     * Nodes have no children by default: adding or replacing a child is a hierarchy error, and
     * removal reports NOT_FOUND_ERR because no node can be a child here.
     */
    public org.w3c.dom.Node insertBefore( org.w3c.dom.Node newChild, org.w3c.dom.Node refChild )
    {
        throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, "no children" );
    }

    public org.w3c.dom.Node replaceChild( org.w3c.dom.Node newChild, org.w3c.dom.Node oldChild )
    {
        throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, "no children" );
    }

    public org.w3c.dom.Node removeChild( org.w3c.dom.Node oldChild )
    {
        throw new DOMException( DOMException.NOT_FOUND_ERR, "no children" );
    }

    public org.w3c.dom.Node appendChild( org.w3c.dom.Node newChild )
    {
        throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, "no children" );
    }

    public boolean hasChildNodes() { return false; }
    /**
     * deep is not consulted; the copy is whatever this node's clone produces.
     */
    public org.w3c.dom.Node cloneNode( boolean deep ) { return (org.w3c.dom.Node) clone(); }
    public void normalize() {}
    public boolean isSupported( String feature, String version ) { return false; }
    public String getNamespaceURI() { return null; }
    public String getPrefix() { return null; }
    public void setPrefix( String prefix ) { throw unsupported(); }
    public String getLocalName() { return null; }
    public boolean hasAttributes() { return false; }
    public String getBaseURI() { return null; }
    public short compareDocumentPosition( org.w3c.dom.Node other ) { throw unsupported(); }
    /**
     * Equals the node value, so it is null wherever getNodeValue is.
     */
    public String getTextContent() { return getNodeValue(); }
    public void setTextContent( String text ) { throw unsupported(); }
    /**
     * Compares identity, not equality of content.
     */
    public boolean isSameNode( org.w3c.dom.Node other ) { return other == this; }
    public String lookupPrefix( String namespaceURI ) { throw unsupported(); }
    public boolean isDefaultNamespace( String namespaceURI ) { throw unsupported(); }
    public String lookupNamespaceURI( String prefix ) { throw unsupported(); }
    public boolean isEqualNode( org.w3c.dom.Node other ) { throw unsupported(); }
    public Object getFeature( String feature, String version ) { return null; }
    public Object setUserData( String key, Object data, UserDataHandler handler ) { throw unsupported(); }
    /**
     * Always null, since setUserData never stores anything.
     */
    public Object getUserData( String key ) { return null; }
}
