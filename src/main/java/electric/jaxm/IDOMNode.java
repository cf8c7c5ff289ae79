/*
 * Lets a SAAJ view object answer every org.w3c.dom.Node call by handing it to the node that dom()
 * returns. An implementer supplies only dom(), and every default method then reads or changes that
 * node, so the view holds no DOM state of its own. The static dom(Node) unwraps argument nodes
 * before they reach the tree, so tree methods are given tree nodes rather than view objects.
 * Results are not wrapped again, so a caller who passes a view in may get a plain tree node back.
 */
package electric.jaxm;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * Passes the DOM calls on a SAAJ view to the electric.xml node behind it. Nodes given as
 * arguments may be views too; nodes returned are those of the electric.xml tree.
 */
interface IDOMNode extends Node
  {
  /**
   * Called afresh on every default method, so an implementer may look the node up each time
   * instead of storing it, as PartImpl does through its envelope.
   */
  Node dom();

  static Node dom( Node node )
    {
    // Only one level is unwrapped: a view whose dom() returns another view passes that view on.
    // Null is not an IDOMNode and passes through unchanged, so insertBefore( x, null ) reaches the
    // tree with a null reference child.
    return node instanceof IDOMNode ? ((IDOMNode)node).dom() : node;
    }

  default String getNodeName() { return dom().getNodeName(); }
  default String getNodeValue() { return dom().getNodeValue(); }
  default void setNodeValue( String value ) { dom().setNodeValue( value ); }
  default short getNodeType() { return dom().getNodeType(); }
  default Node getParentNode() { return dom().getParentNode(); }
  default NodeList getChildNodes() { return dom().getChildNodes(); }
  default Node getFirstChild() { return dom().getFirstChild(); }
  default Node getLastChild() { return dom().getLastChild(); }
  default Node getPreviousSibling() { return dom().getPreviousSibling(); }
  default Node getNextSibling() { return dom().getNextSibling(); }
  default NamedNodeMap getAttributes() { return dom().getAttributes(); }
  default Document getOwnerDocument() { return dom().getOwnerDocument(); }
  /**
   * Both arguments are unwrapped, and the node returned is the tree's own, so passing a view as
   * newChild does not give that view back.
   */
  default Node insertBefore( Node newChild, Node refChild ) { return dom().insertBefore( dom( newChild ), dom( refChild ) ); }
  default Node replaceChild( Node newChild, Node oldChild ) { return dom().replaceChild( dom( newChild ), dom( oldChild ) ); }
  default Node removeChild( Node oldChild ) { return dom().removeChild( dom( oldChild ) ); }
  default Node appendChild( Node newChild ) { return dom().appendChild( dom( newChild ) ); }
  default boolean hasChildNodes() { return dom().hasChildNodes(); }
  default Node cloneNode( boolean deep ) { return dom().cloneNode( deep ); }
  default void normalize() { dom().normalize(); }
  default boolean isSupported( String feature, String version ) { return dom().isSupported( feature, version ); }
  default String getNamespaceURI() { return dom().getNamespaceURI(); }
  default String getPrefix() { return dom().getPrefix(); }
  default void setPrefix( String prefix ) { dom().setPrefix( prefix ); }
  default String getLocalName() { return dom().getLocalName(); }
  default boolean hasAttributes() { return dom().hasAttributes(); }
  default String getBaseURI() { return dom().getBaseURI(); }
  default short compareDocumentPosition( Node other ) { return dom().compareDocumentPosition( dom( other ) ); }
  default String getTextContent() { return dom().getTextContent(); }
  default void setTextContent( String text ) { dom().setTextContent( text ); }
  /**
   * Unwrapping both sides lets a view count as the same node as the tree node it wraps, because
   * the comparison runs between tree nodes.
   */
  default boolean isSameNode( Node other ) { return dom().isSameNode( dom( other ) ); }
  default String lookupPrefix( String namespaceURI ) { return dom().lookupPrefix( namespaceURI ); }
  default boolean isDefaultNamespace( String namespaceURI ) { return dom().isDefaultNamespace( namespaceURI ); }
  default String lookupNamespaceURI( String prefix ) { return dom().lookupNamespaceURI( prefix ); }
  default boolean isEqualNode( Node other ) { return dom().isEqualNode( dom( other ) ); }
  default Object getFeature( String feature, String version ) { return dom().getFeature( feature, version ); }
  default Object setUserData( String key, Object data, UserDataHandler handler ) { return dom().setUserData( key, data, handler ); }
  default Object getUserData( String key ) { return dom().getUserData( key ); }
  }
