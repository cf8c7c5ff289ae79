/*
 * Represents one prefix declaration in scope on an element as a node of the node model, so that
 * the namespace axis of TMEXPath can return it and NodeSet can hold it. Its parent is the element
 * it is in scope on, although it is not one of that element's children. Equality and hash depend
 * on the owning element's identity and the prefix only, which lets sets keep one node per element
 * and prefix. It can be written as a declaration but never read.
 */
package electric.xml.xpath;

import electric.xml.Element;
import electric.xml.Node;
import electric.xml.NodeReader;
import electric.xml.NodeWriter;

import java.io.IOException;

import org.w3c.dom.DOMException;

/**
 * A namespace node: a prefix in scope on an element, as the namespace axis gives it. The default
 * namespace has the prefix "xmlns". Namespace nodes are equal when element and prefix are.
 */
public class XPathNamespace extends Node
{
  protected String prefix;
  protected String namespace;

  public XPathNamespace( Element owner, String prefix, String namespace )
  {
    // Setting the inherited parent makes getParent and the parent axis lead to the owning element.
    parent = owner;
    this.prefix = prefix;
    this.namespace = namespace;
  }

  public Element getOwnerElement()
  {
    return (Element) parent;
  }

  public Object clone()
  {
    // The copy has the same owner and prefix, so it is equal to the original.
    return new XPathNamespace( getOwnerElement(), prefix, namespace );
  }

  public void read( NodeReader in )
  {
    throw new DOMException( DOMException.NOT_SUPPORTED_ERR, "namespace nodes are not read" );
  }

  /**
   * Writes the declaration, as in xmlns:prefix="namespace".
   */
  public void write( NodeWriter out ) throws IOException
  {
    // A leading space lets the text follow an element name. For example, prefix "p" writes
    // xmlns:p="…" and prefix "xmlns" writes the default declaration.
    out.write( prefix.equals( "xmlns" ) ? " xmlns=\"" : " xmlns:" + prefix + "=\"" );
    out.write( namespace );
    out.write( '"' );
  }

  public boolean equals( Object object )
  {
    // The namespace value is not compared; identity of the owner and equality of the prefix
    // decide, matching hashCode.
    return object instanceof XPathNamespace && ((XPathNamespace) object).parent == parent && ((XPathNamespace) object).prefix.equals( prefix );
  }

  public int hashCode()
  {
    return System.identityHashCode( parent ) ^ prefix.hashCode();
  }

  //-----------------------
  // DOM
  //-----------------------
  public short getNodeType() { return 13; }
  public String getNodeName() { return prefix; }
  public String getNodeValue() { return namespace; }
  public String getPrefix() { return prefix; }
  /**
   * The prefix doubles as the local name, so a name test such as namespace::p matches the node
   * with prefix p.
   */
  public String getLocalName() { return prefix; }
  public String getNamespaceURI() { return namespace; }
}
