/*
 * Gives a SAAJ SOAPPart the DOM Document interface by looking up, on every call, the document that
 * owns its envelope and handing the call to that document. The subclass supplies getEnvelope().
 * Because the document is found afresh each time, the part follows whatever envelope the message
 * currently holds and keeps no copy. Node arguments are unwrapped from their views before they
 * reach the document, and the nodes returned are the document's own.
 */
package electric.jaxm;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPPart;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * The DOM side of SOAPPartImpl: its Document calls go to the document of the envelope.
 */
abstract class PartImpl extends SOAPPart implements IDOMNode
  {
  /**
   * IDOMNode's defaults use this, so Node calls on the part, such as getFirstChild, act on the
   * document rather than on the envelope.
   */
  public Node dom()
    {
    return doc();
    }

  private Document doc()
    {
    try
      {
      // The subclass's getEnvelope must not itself go through dom() or doc(), or the two would
      // call each other without end.
      return getEnvelope().getOwnerDocument();
      }
    catch ( SOAPException exception )
      {
      // Document methods cannot declare SOAPException, so a failure to reach the envelope is
      // rethrown as the DOM's unchecked invalid state error, carrying the same message.
      throw new DOMException( DOMException.INVALID_STATE_ERR, exception.getMessage() );
      }
    }

  //----- Jaxm Node: a document has no value and no parent -----//

  public String getValue() { return null; }
  /**
   * Unlike getValue, which answers null, setting a value is refused with an unchecked exception.
   */
  public void setValue( String value ) { throw new IllegalStateException(); }
  public void setParentElement( SOAPElement parent ) throws SOAPException { throw new SOAPException( "a SOAPPart has no parent" ); }
  public SOAPElement getParentElement() { return null; }
  /**
   * A document has nothing to be detached from, so the call does nothing instead of failing.
   */
  public void detachNode() {}
  public void recycleNode() {}

  //----- DOM Document -----//

  public DocumentType getDoctype() { return doc().getDoctype(); }
  public DOMImplementation getImplementation() { return doc().getImplementation(); }
  public Element getDocumentElement() { return doc().getDocumentElement(); }
  /**
   * Nodes made here belong to the message's document, so they can go into its elements without
   * importNode or adoptNode.
   */
  public Element createElement( String name ) { return doc().createElement( name ); }
  public DocumentFragment createDocumentFragment() { return doc().createDocumentFragment(); }
  public Text createTextNode( String data ) { return doc().createTextNode( data ); }
  public Comment createComment( String data ) { return doc().createComment( data ); }
  public CDATASection createCDATASection( String data ) { return doc().createCDATASection( data ); }
  public ProcessingInstruction createProcessingInstruction( String target, String data ) { return doc().createProcessingInstruction( target, data ); }
  public Attr createAttribute( String name ) { return doc().createAttribute( name ); }
  public EntityReference createEntityReference( String name ) { return doc().createEntityReference( name ); }
  public NodeList getElementsByTagName( String name ) { return doc().getElementsByTagName( name ); }
  /**
   * The source node is unwrapped first, so a view from another message can be imported; the copy
   * returned is a tree node, not a view.
   */
  public Node importNode( Node node, boolean deep ) { return doc().importNode( IDOMNode.dom( node ), deep ); }
  public Element createElementNS( String namespace, String qname ) { return doc().createElementNS( namespace, qname ); }
  public Attr createAttributeNS( String namespace, String qname ) { return doc().createAttributeNS( namespace, qname ); }
  public NodeList getElementsByTagNameNS( String namespace, String name ) { return doc().getElementsByTagNameNS( namespace, name ); }
  public Element getElementById( String id ) { return doc().getElementById( id ); }
  public String getInputEncoding() { return doc().getInputEncoding(); }
  public String getXmlEncoding() { return doc().getXmlEncoding(); }
  public boolean getXmlStandalone() { return doc().getXmlStandalone(); }
  public void setXmlStandalone( boolean standalone ) { doc().setXmlStandalone( standalone ); }
  public String getXmlVersion() { return doc().getXmlVersion(); }
  public void setXmlVersion( String version ) { doc().setXmlVersion( version ); }
  public boolean getStrictErrorChecking() { return doc().getStrictErrorChecking(); }
  public void setStrictErrorChecking( boolean check ) { doc().setStrictErrorChecking( check ); }
  public String getDocumentURI() { return doc().getDocumentURI(); }
  public void setDocumentURI( String uri ) { doc().setDocumentURI( uri ); }
  /**
   * Unwrapped as in importNode, so the tree node behind a view is the one adopted, and the view
   * still wraps it afterwards.
   */
  public Node adoptNode( Node node ) { return doc().adoptNode( IDOMNode.dom( node ) ); }
  public DOMConfiguration getDomConfig() { return doc().getDomConfig(); }
  public void normalizeDocument() { doc().normalizeDocument(); }
  public Node renameNode( Node node, String namespace, String qname ) { return doc().renameNode( IDOMNode.dom( node ), namespace, qname ); }
  }
