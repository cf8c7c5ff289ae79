/*
 * Wraps one node of the electric.xml tree together with the SAAJ message it belongs to, so that
 * both SAAJ Node calls and DOM calls act on that node. DOM calls reach the node through dom() and
 * the IDOMNode defaults, and SAAJ calls read the node or move it in the tree directly. The message
 * reference is only passed on to the element views that getParentElement builds. The character
 * data methods cast the node, so they work only on a view of character data.
 */
package electric.jaxm;

import electric.xml.CharacterData;
import electric.xml.Child;
import electric.xml.Element;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

/**
 * View of a node of the message. The DOM calls go to the node; the character data calls, which
 * only a text or comment node answers, serve TextImpl.
 */
class NodeImpl implements javax.xml.soap.Node, IDOMNode
  {
  /**
   * Passed on to every view created from this one, so all views of a message lead back to the same
   * SOAPMessageImpl.
   */
  SOAPMessageImpl message;
  Child node;

  //----- CONSTRUCTION -----//

  public NodeImpl( SOAPMessageImpl message, Child node )
    {
    this.message = message;
    this.node = node;
    }

  public org.w3c.dom.Node dom()
    {
    return node;
    }

  //----- Jaxm Node -----//

  public String getValue()
    {
    return node.getNodeValue();
    }

  public void setValue( String value )
    {
    node.setNodeValue( value );
    }

  /**
   * Moves the node to the end of the parent's children.
   */
  public void setParentElement( SOAPElement parent ) throws SOAPException
    {
    ((SOAPElementImpl)parent).getElement().addChild( node );
    }

  /**
   * Null for the envelope, whose parent is the document.
   */
  public SOAPElement getParentElement()
    {
    // A new view is built on each call, so two calls return different objects over the same
    // element.
    return node.getParent() instanceof Element ? new SOAPElementImpl( message, (Element)node.getParent() ) : null;
    }

  public void detachNode()
    {
    node.remove();
    }

  public void recycleNode()
    {
    }

  //----- DOM CharacterData and Text -----//

  private CharacterData text() { return (CharacterData)node; }
  public String getData() { return text().getData(); }
  public void setData( String data ) { text().setData( data ); }
  public int getLength() { return text().getLength(); }
  public String substringData( int offset, int count ) { return text().substringData( offset, count ); }
  public void appendData( String data ) { text().appendData( data ); }
  public void insertData( int offset, String data ) { text().insertData( offset, data ); }
  public void deleteData( int offset, int count ) { text().deleteData( offset, count ); }
  public void replaceData( int offset, int count, String data ) { text().replaceData( offset, count, data ); }
  /**
   * Cast to DOM Text rather than CharacterData, so splitText needs a text node, while the other
   * calls accept any character data.
   */
  public org.w3c.dom.Text splitText( int offset ) { return ((org.w3c.dom.Text)node).splitText( offset ); }
  public boolean isElementContentWhitespace() { return text().isElementContentWhitespace(); }
  public String getWholeText() { return text().getWholeText(); }
  public org.w3c.dom.Text replaceWholeText( String content ) { return text().replaceWholeText( content ); }
  }
