/*
 * Wraps an electric.xml Element as both a SAAJ SOAPElement and a DOM Element. SAAJ calls become
 * calls on the element, and the elements and text it returns are wrapped in fresh views that share
 * the same message. Calls that take a URI bind its prefix through declare, which skips the
 * declaration when the prefix already maps to that URI. Children, attributes, prefixes and header
 * elements are copied into a list before an iterator is returned, so callers may change the tree
 * while iterating. The header methods scan the child elements and build header element views over
 * them.
 */
package electric.jaxm;

import electric.xml.Attribute;
import electric.xml.Attributes;
import electric.xml.CharacterData;
import electric.xml.Child;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.IXMLConstants;
import electric.xml.Nodes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

import org.w3c.dom.Attr;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * View of an element of the message. It also answers the SAAJ calls of its header and header
 * element subclasses that they leave out: the SOAP 1.2 only ones (roles, relay, not understood and
 * upgrade headers) are not supported.
 */
class SOAPElementImpl extends NodeImpl implements SOAPElement
  {

  //----- CONSTRUCTION -----//

  public SOAPElementImpl( SOAPMessageImpl message, Element element )
    {
    super( message, element );
    }

  /**
   * Every SAAJ method goes through this cast. The constructor accepts only an Element, so the cast
   * cannot fail.
   */
  public Element getElement() { return (Element)node; }

  /**
   * A prefix for the namespace, declared on this element when none is in scope.
   */
  public String getPrefix( String namespace ) { return getElement().getPrefix( namespace, null ); }

  /**
   * Declares the prefix for the uri unless it stands for it already; a null or empty uri declares
   * nothing.
   */
  private void declare( String prefix, String uri )
    {
    // Example: with p already bound to uri1, declare("p", "uri1") adds nothing, while declare("p",
    // "uri2") binds p to uri2 on this element. A null prefix is looked up and set exactly as
    // passed.
    if ( uri != null && uri.length() > 0 && !uri.equals( getElement().getNamespace( prefix ) ) )
      getElement().setNamespace( prefix, uri );
    }

  //----- Jaxm Node -----//

  public String getValue() { return getElement().getTextString(); }
  public void setValue( String value ) { getElement().setText( value ); }

  //----- Jaxm SOAPElement -----//

  public SOAPElement addChildElement( Name name ) throws SOAPException
    {
    // Every Name and QName overload ends in the three-string form, so the namespace handling for
    // new children lives in that one place.
    return addChildElement( name.getLocalName(), name.getPrefix(), name.getURI() );
    }

  public SOAPElement addChildElement( QName name ) throws SOAPException
    {
    return addChildElement( new NameImpl( name ) );
    }

  public SOAPElement addChildElement( String localName ) throws SOAPException
    {
    return new SOAPElementImpl( message, getElement().addElement( localName ) );
    }

  public SOAPElement addChildElement( String localName, String prefix ) throws SOAPException
    {
    return new SOAPElementImpl( message, getElement().addElement( prefix, localName ) );
    }

  public SOAPElement addChildElement( String localName, String prefix, String uri ) throws SOAPException
    {
    // The child is added first and the namespace is declared on it afterwards, so the declaration
    // sits on the child, where its prefix is used, rather than on this element. A null or empty
    // uri leaves the prefix to resolve from the scope around it.
    SOAPElementImpl element = (SOAPElementImpl)addChildElement( localName, prefix );
    element.declare( prefix, uri );
    return element;
    }

  public SOAPElement addChildElement( SOAPElement element ) throws SOAPException
    {
    // Returns the caller's own view, which still wraps the same element now added under this one;
    // no new view is made.
    getElement().addElement( ((SOAPElementImpl)element).getElement() );
    return element;
    }

  public void removeContents()
    {
    // Removes the first child until none is left, so text, comments and elements all go. Walking a
    // live child list while removing from it would skip nodes.
    while ( getElement().hasChildren() )
      ((Child)getElement().getFirstChild()).remove();
    }

  public SOAPElement addTextNode( String text ) throws SOAPException
    {
    getElement().addText( text );
    // Returns this element rather than a Text view, so chained calls keep adding to the element.
    return this;
    }

  public SOAPElement addAttribute( Name name, String value ) throws SOAPException
    {
    // The prefix is declared before the attribute is set, so the prefix is bound on this element
    // by the time the attribute names it.
    declare( name.getPrefix(), name.getURI() );
    getElement().setAttribute( name.getPrefix(), name.getLocalName(), value );
    return this;
    }

  public SOAPElement addAttribute( QName name, String value ) throws SOAPException
    {
    return addAttribute( new NameImpl( name ), value );
    }

  public SOAPElement addNamespaceDeclaration( String prefix, String uri ) throws SOAPException
    {
    // Unlike declare, this always writes the declaration, even for an empty uri or for a binding
    // already in scope.
    getElement().setNamespace( prefix, uri );
    return this;
    }

  /**
   * A name without a namespace matches by local name.
   */
  private Attribute findAttribute( Name name )
    {
    String uri = name.getURI();
    // A null or empty URI looks the attribute up by plain name, and any other URI by namespace and
    // local name, so the prefix in the Name is never consulted.
    if ( uri == null || uri.length() == 0 )
      return getElement().getAttributeObject( name.getLocalName() );

    return getElement().getAttributeObject( uri, name.getLocalName() );
    }

  public String getAttributeValue( Name name )
    {
    Attribute attribute = findAttribute( name );
    // A missing attribute gives null; an attribute that exists but has no value gives its empty
    // value.
    return attribute == null ? null : attribute.getValue();
    }

  public String getAttributeValue( QName name ) { return getAttributeValue( new NameImpl( name ) ); }
  public Iterator getAllAttributes() { return getAttributeNames( false ); }
  public Iterator getAllAttributesAsQNames() { return getAttributeNames( true ); }

  /**
   * The names of the attributes, namespace declarations left out.
   */
  private Iterator getAttributeNames( boolean qnames )
    {
    List names = new ArrayList();
    for ( Attributes i = getElement().getAttributeObjects(); i.hasMoreElements(); )
      {
      Attribute attribute = i.next();
      // Each attribute becomes a NameImpl first, so the namespace filter and the QName conversion
      // go through one path.
      NameImpl name = new NameImpl( attribute.getName(), attribute.getPrefix(), attribute.getNamespace() );
      // Namespace declarations are recognised by their namespace URI, not by their prefix.
      if ( !IXMLConstants.XMLNS_NAMESPACE.equals( name.getURI() ) )
        names.add( qnames ? (Object)name.getQName() : name );
      }

    return names.iterator();
    }

  public String getNamespaceURI( String prefix ) { return getElement().getNamespace( prefix ); }
  public Iterator getNamespacePrefixes() { return getNamespacePrefixes( false ); }
  public Iterator getVisibleNamespacePrefixes() { return getNamespacePrefixes( true ); }

  /**
   * The prefixes declared on this element, and if visible, on the elements around it.
   */
  private Iterator getNamespacePrefixes( boolean visible )
    {
    // A LinkedHashSet keeps the innermost-first order in which prefixes are found and drops a
    // prefix declared again further out, so each prefix appears once.
    Set prefixes = new LinkedHashSet();
    // With visible false, the step sets element to null, so the loop runs once over this element
    // only; with visible true, it climbs through each parent element to the root.
    for ( Element element = getElement(); element != null; element = visible ? element.getParentElement() : null )
      for ( Attributes i = element.getAttributeObjects(); i.hasMoreElements(); )
        {
        Attribute attribute = i.next();
        // Each attribute with the xmlns prefix is a declaration, and its name is added as a
        // declared prefix.
        if ( "xmlns".equals( attribute.getPrefix() ) )
          prefixes.add( attribute.getName() );
        }

    return prefixes.iterator();
    }

  public QName createQName( String localName, String prefix ) throws SOAPException
    {
    // The URI is looked up in this element's scope at the time of the call. QName turns a null URI
    // into the empty one but rejects a null prefix.
    return new QName( getNamespaceURI( prefix ), localName, prefix );
    }

  public Name getElementName()
    {
    // Built anew from the element on each call, so a later rename shows in the next call but not
    // in a Name already returned.
    return new NameImpl( getElement().getName(), getElement().getPrefix(), getElement().getNamespaceURI() );
    }

  public QName getElementQName() { return ((NameImpl)getElementName()).getQName(); }

  public SOAPElement setElementQName( QName name ) throws SOAPException
    {
    // The element is renamed before declare runs, so the new prefix is bound on the element
    // itself; any declaration of the old prefix stays.
    getElement().setName( name.getPrefix(), name.getLocalPart() );
    declare( name.getPrefix(), name.getNamespaceURI() );
    return this;
    }

  public boolean removeAttribute( Name name )
    {
    Attribute attribute = findAttribute( name );
    // Removal goes by the full node name of the attribute found, so a match made by namespace
    // removes the prefixed attribute as written.
    if ( attribute != null )
      getElement().removeAttribute( attribute.getNodeName() );

    return attribute != null;
    }

  public boolean removeAttribute( QName name ) { return removeAttribute( new NameImpl( name ) ); }

  public boolean removeNamespaceDeclaration( String prefix )
    {
    // Example: prefix "p" removes xmlns:p, while null or "" removes the default declaration xmlns.
    String name = prefix == null || prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix;
    // Checked before removing, because the removal reports nothing; the result tells whether a
    // declaration was there.
    boolean declared = getElement().getAttributeObject( name ) != null;
    getElement().removeAttribute( name );
    return declared;
    }

  public Iterator getChildElements() { return getChildElements( getElement().getChildren() ); }

  public Iterator getChildElements( Name name )
    {
    // A Name without a URI is searched with the empty namespace rather than null.
    return getChildElements( getElement().getElements( name.getURI() == null ? "" : name.getURI(), name.getLocalName() ) );
    }

  public Iterator getChildElements( QName name ) { return getChildElements( new NameImpl( name ) ); }

  /**
   * Elements become SOAPElements, text and comments Text nodes; other nodes are left out.
   */
  private Iterator getChildElements( Nodes nodes )
    {
    List children = new ArrayList();
    while ( nodes.hasMoreElements() )
      {
      Object node = nodes.nextElement();
      if ( node instanceof Element )
        children.add( new SOAPElementImpl( message, (Element)node ) );
      else if ( node instanceof CharacterData )
        children.add( new TextImpl( message, (CharacterData)node ) );
      }

    return children.iterator();
    }

  public void setEncodingStyle( String encodingStyle ) throws SOAPException
    {
    // Reuses the prefix bound to the SOAP 1.1 envelope namespace, or declares one on this element,
    // so the attribute is written in that namespace.
    getElement().setAttribute( getPrefix( "http://schemas.xmlsoap.org/soap/envelope/" ), "encodingStyle", encodingStyle );
    }

  public String getEncodingStyle()
    {
    // Read by namespace rather than by prefix, so the attribute is found whatever prefix it was
    // written with.
    return getElement().getAttributeValue( "http://schemas.xmlsoap.org/soap/envelope/", "encodingStyle" );
    }

  //----- Jaxm SOAPHeader, for SOAPHeaderImpl -----//

  public SOAPHeaderElement addHeaderElement( QName name ) throws SOAPException
    {
    // Works only on a header view: the cast fails on any other element. The Name overload it
    // reaches comes from the SOAPHeader implementation.
    return ((SOAPHeader)this).addHeaderElement( new NameImpl( name ) );
    }

  /**
   * Examine leaves the header elements in place. Extract detaches each one it returns, so with no
   * actor filter the header has no child elements left afterwards.
   */
  public Iterator examineAllHeaderElements() { return getHeaderElements( null, false, false ); }
  public Iterator extractAllHeaderElements() { return getHeaderElements( null, false, true ); }

  public Iterator examineMustUnderstandHeaderElements( String actor )
    {
    // Example: actor "a" returns only the children whose actor is exactly "a" and whose
    // mustUnderstand is set.
    return getHeaderElements( actor, true, false );
    }

  /**
   * The child elements as header elements: of the actor unless it is null, and only those that
   * must be understood if asked. Extracted ones are detached.
   */
  private Iterator getHeaderElements( String actor, boolean mustUnderstand, boolean extract )
    {
    List headerElements = new ArrayList();
    // Every child element is wrapped as a header element even if it is then filtered out, because
    // its actor and mustUnderstand are read through that view.
    for ( Elements i = getElement().getElements(); i.hasMoreElements(); )
      {
      SOAPHeaderElementImpl element = new SOAPHeaderElementImpl( message, i.next() );
      // A null actor matches every element, including those with no actor; a non-null actor
      // matches only an equal actor string.
      if ( (actor == null || actor.equals( element.getActor() )) && (element.getMustUnderstand() || !mustUnderstand) )
        {
        headerElements.add( element );
        // The view is listed before it is detached, so the returned view still wraps the element
        // and can be added elsewhere.
        if ( extract )
          element.detachNode();
        }
      }

    return headerElements.iterator();
    }

  public SOAPHeaderElement addNotUnderstoodHeaderElement( QName name ) { throw new UnsupportedOperationException(); }
  public SOAPHeaderElement addUpgradeHeaderElement( Iterator uris ) { throw new UnsupportedOperationException(); }
  public SOAPHeaderElement addUpgradeHeaderElement( String[] uris ) { throw new UnsupportedOperationException(); }
  public SOAPHeaderElement addUpgradeHeaderElement( String uri ) { throw new UnsupportedOperationException(); }

  //----- Jaxm SOAPHeaderElement, for SOAPHeaderElementImpl -----//

  public void setRole( String role ) { throw new UnsupportedOperationException(); }
  public String getRole() { throw new UnsupportedOperationException(); }
  public void setRelay( boolean relay ) { throw new UnsupportedOperationException(); }
  public boolean getRelay() { throw new UnsupportedOperationException(); }

  //----- DOM Element -----//

  public String getTagName() { return getElement().getTagName(); }
  public String getAttribute( String name ) { return getElement().getAttribute( name ); }
  /**
   * Plain DOM calls go straight to the element and skip declare, so a prefixed name here does not
   * get its prefix declared.
   */
  public void setAttribute( String name, String value ) { getElement().setAttribute( name, value ); }
  public void removeAttribute( String name ) { getElement().removeAttribute( name ); }
  public Attr getAttributeNode( String name ) { return getElement().getAttributeNode( name ); }
  public Attr setAttributeNode( Attr attribute ) { return getElement().setAttributeNode( attribute ); }
  public Attr removeAttributeNode( Attr attribute ) { return getElement().removeAttributeNode( attribute ); }
  public NodeList getElementsByTagName( String name ) { return getElement().getElementsByTagName( name ); }

  public String getAttributeNS( String namespace, String name )
    {
    return getElement().getAttributeNS( namespace, name );
    }

  public void setAttributeNS( String namespace, String qname, String value )
    {
    getElement().setAttributeNS( namespace, qname, value );
    }

  public void removeAttributeNS( String namespace, String name ) { getElement().removeAttributeNS( namespace, name ); }
  public Attr getAttributeNodeNS( String namespace, String name ) { return getElement().getAttributeNodeNS( namespace, name ); }
  public Attr setAttributeNodeNS( Attr attribute ) { return getElement().setAttributeNodeNS( attribute ); }

  public NodeList getElementsByTagNameNS( String namespace, String name )
    {
    return getElement().getElementsByTagNameNS( namespace, name );
    }

  public boolean hasAttribute( String name ) { return getElement().hasAttribute( name ); }

  public boolean hasAttributeNS( String namespace, String name )
    {
    return getElement().hasAttributeNS( namespace, name );
    }

  public TypeInfo getSchemaTypeInfo() { return getElement().getSchemaTypeInfo(); }
  public void setIdAttribute( String name, boolean isId ) { getElement().setIdAttribute( name, isId ); }

  public void setIdAttributeNS( String namespace, String name, boolean isId )
    {
    getElement().setIdAttributeNS( namespace, name, isId );
    }

  public void setIdAttributeNode( Attr attribute, boolean isId ) { getElement().setIdAttributeNode( attribute, isId ); }
  }
