/*
 * Models an XML element as a qualified name, an ordered list of attributes and a child list
 * inherited from Parent, with helpers for namespaces, text and typed values. Namespace lookups
 * walk from this element up through its element ancestors, checking xmlns attributes, and end at
 * the document's prefix table, so results depend on where the element is attached. read parses a
 * start tag, checks its prefixes, reads the children and checks the matching end tag. write
 * mirrors this and switches to inline layout when text is present. Copies declare inherited
 * namespaces so they resolve the same way when detached.
 */
package electric.xml;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * An element: a prefix, a local name, attributes and children. Namespace prefixes resolve through
 * the xmlns attributes of this element and its ancestors, then through the prefixes of the
 * document. A name given without a prefix matches attributes and child elements by local name.
 */
public class Element extends Parent implements org.w3c.dom.Element
{
    protected String prefix;
    protected String name;
    protected Vector attributes = new Vector( 0 );

    public Element()
    {
    }

    /**
     * The name may carry a prefix, as in "soap:Body".
     */
    public Element( String name )
    {
        setName( name );
    }

    /**
     * Declares prefix for namespace on this element unless namespace is null.
     */
    public Element( String prefix, String name, String namespace )
    {
        setName( prefix, name );

        if( namespace != null )
            setNamespace( prefix, namespace );
    }

    /**
     * Deep copy. The copy also declares the namespaces that the original inherits from its
     * ancestors, so that it stands on its own.
     */
    public Element( Element element )
    {
        copy( element );

        // Walking outward, nearer declarations are copied first, and the check skips any farther
        // one with the same name, so the binding in effect at the original wins.
        for( Parent ancestor = element.parent; ancestor instanceof Element; ancestor = ancestor.parent )
            for( int i = 0; i < ((Element) ancestor).attributes.size(); i++ )
            {
                Attribute attribute = (Attribute) ((Element) ancestor).attributes.elementAt( i );

                if( attribute.isNamespace() && getAttributeObject( attribute.getNodeName() ) == null )
                    setAttribute( new Attribute( attribute ) );
            }

        // The copy has no parent, so getNamespace here sees only the copy's own declarations; a
        // document prefix is declared only where nothing already binds it.
        Document document = element.getDocument();

        if( document != null && document.namespaces != null )
            for( Enumeration e = document.namespaces.keys(); e.hasMoreElements(); )
            {
                String key = (String) e.nextElement();

                if( getNamespace( key ) == null )
                    setNamespace( key, (String) document.namespaces.get( key ) );
            }
    }

    /**
     * Attributes are copied into fresh Attribute objects, so changing an attribute on the copy
     * leaves the original's alone.
     */
    void copy( Element element )
    {
        prefix = element.prefix;
        name = element.name;

        for( int i = 0; i < element.attributes.size(); i++ )
            setAttribute( new Attribute( (Attribute) element.attributes.elementAt( i ) ) );

        copyChildren( element );
    }

    public Object clone()
    {
        return new Element( this );
    }

    //-----------------------
    // names
    //-----------------------
    public String getName()
    {
        return name;
    }

    /**
     * The prefix, or null if the name has none.
     */
    public String getPrefix()
    {
        return prefix;
    }

    public void setName( String name )
    {
        String[] parts = getParts( name );
        setName( parts[ 0 ], parts[ 1 ] );
    }

    public void setName( String prefix, String name )
    {
        // An empty prefix is stored as null, so getQualifiedName writes no colon.
        this.prefix = "".equals( prefix ) ? null : prefix;
        this.name = name;
    }

    /**
     * Splits "prefix:name" into { prefix, name }; the prefix is null when there is none.
     */
    public static String[] getParts( String qname )
    {
        int index = qname.indexOf( ':' );

        // Only the first colon splits: "a:b:c" gives { "a", "b:c" }.
        return index < 0 ? new String[]{ null, qname } : new String[]{ qname.substring( 0, index ), qname.substring( index + 1 ) };
    }

    String getQualifiedName()
    {
        return prefix == null ? name : prefix + ':' + name;
    }

    /**
     * The namespace of this element, or "" when it has none.
     */
    public String getNamespace()
    {
        String namespace = getNamespace( prefix );

        return namespace == null ? "" : namespace;
    }

    /**
     * The namespace that prefix (null or "" for the default namespace) stands for here, or null.
     */
    public String getNamespace( String prefix )
    {
        // The xml and xmlns prefixes are fixed by the XML namespaces rules and are never looked
        // up.
        if( "xml".equals( prefix ) )
            return IXMLConstants.XML_NAMESPACE;

        if( "xmlns".equals( prefix ) )
            return IXMLConstants.XMLNS_NAMESPACE;

        // The default namespace is looked up as the xmlns attribute and other prefixes as
        // xmlns:prefix. For example, prefix soap looks for xmlns:soap on this element, then on its
        // parent, and so on up.
        String key = (prefix == null || prefix.length() == 0) ? "xmlns" : "xmlns:" + prefix;
        Parent node = this;

        for( ; node instanceof Element; node = node.parent )
        {
            Attribute attribute = ((Element) node).getAttributeObject( key );

            if( attribute != null )
                return attribute.getValue();
        }

        // The document table only answers prefixed lookups, and only when the walk reached a
        // Document; for a detached element or subtree the walk ends on null and the result is
        // null.
        if( node instanceof Document && ((Document) node).namespaces != null && !key.equals( "xmlns" ) )
            return (String) ((Document) node).namespaces.get( prefix );

        return null;
    }

    public String getDefaultNamespace()
    {
        return getNamespace( null );
    }

    /**
     * Declares prefix (null or "" for the default namespace) for namespace on this element.
     */
    public void setNamespace( String prefix, String namespace )
    {
        setAttribute( (prefix == null || prefix.length() == 0) ? "xmlns" : "xmlns:" + prefix, namespace );
    }

    /**
     * A prefix that stands for namespace here, or null. The default namespace gives no prefix.
     */
    public String getNamespacePrefix( String namespace )
    {
        Parent node = this;

        for( ; node instanceof Element; node = node.parent )
        {
            Vector vector = ((Element) node).attributes;

            for( int i = 0; i < vector.size(); i++ )
            {
                Attribute attribute = (Attribute) vector.elementAt( i );

                // The last test skips a declaration shadowed nearer this element. With
                // xmlns:a="urn:x" on an ancestor and xmlns:a="urn:y" here, searching urn:x finds
                // a, but a now means urn:y, so it is passed over. Default declarations have no
                // xmlns prefix and never match.
                if( "xmlns".equals( attribute.prefix ) && attribute.value.equals( namespace ) && namespace.equals( getNamespace( attribute.name ) ) )
                    return attribute.name;
            }
        }

        if( node instanceof Document && ((Document) node).namespaces != null )
            for( Enumeration e = ((Document) node).namespaces.keys(); e.hasMoreElements(); )
            {
                String key = (String) e.nextElement();

                // Table entries are checked through getNamespace too, so a key rebound by some
                // element in scope is passed over.
                if( namespace.equals( getNamespace( key ) ) )
                    return key;
            }

        return null;
    }

    public String getPrefix( String namespace )
    {
        return getNamespacePrefix( namespace );
    }

    /**
     * A prefix for namespace, declaring preferred on this element when none is in scope. A null
     * namespace gives null.
     */
    public String getPrefix( String namespace, String preferred )
    {
        if( namespace == null )
            return null;

        String prefix = getNamespacePrefix( namespace );

        if( prefix == null )
        {
            // A generated prefix uses the attribute count, so an element with two attributes gets
            // n2. The declaration goes on this element, so it also shadows any outer binding of
            // the preferred prefix here and below.
            prefix = preferred != null ? preferred : "n" + attributes.size();
            setNamespace( prefix, namespace );
        }

        return prefix;
    }

    /**
     * "namespace:name" for a prefixed or plain name used in this element, e.g. in a type
     * attribute; a name without a namespace is returned as it is.
     */
    public String getQName( String qname )
    {
        if( qname == null )
            return null;

        String[] parts = getParts( qname );
        String namespace = getNamespace( parts[ 0 ] );

        // For example, with xmlns:t="urn:t" in scope, "t:Order" gives "urn:t:Order". An unprefixed
        // name takes the default namespace if one is declared, and an unbound prefix is dropped,
        // so "x:Foo" gives "Foo".
        return namespace == null ? parts[ 1 ] : namespace + ':' + parts[ 1 ];
    }

    //-----------------------
    // tree
    //-----------------------
    /**
     * The outermost element above (or else) this one.
     */
    public Element getRoot()
    {
        Element element = this;

        while( element.parent instanceof Element )
            element = (Element) element.parent;

        return element;
    }

    public Element getParentElement()
    {
        return parent instanceof Element ? (Element) parent : null;
    }

    public Element addElement()
    {
        return addElement( new Element() );
    }

    /**
     * Adds an element with the name in front of the other children.
     */
    public Element insertElement( String name )
    {
        Element element = new Element( name );
        insertChild( element );

        return element;
    }

    public Element getElement( IXPath xpath )
    {
        return xpath.getElement( this );
    }

    public Elements getElements( IXPath xpath )
    {
        return xpath.getElements( this );
    }

    /**
     * Elements in this subtree by their id attribute.
     */
    public Hashtable getIds()
    {
        Hashtable ids = new Hashtable();
        addIds( ids );

        return ids;
    }

    private void addIds( Hashtable ids )
    {
        // Any attribute whose local name is id counts, whatever its prefix. The subtree is walked
        // in document order, and a later duplicate id replaces the earlier entry.
        String id = getAttributeValue( "id" );

        if( id != null )
            ids.put( id, this );

        for( Child child = first; child != null; child = child.next )
            if( child instanceof Element )
                ((Element) child).addIds( ids );
    }

    /**
     * This element as a UTF-8 document of its own.
     */
    public byte[] getBytes()
    {
        try
        {
            // Copying first makes the bytes declare every namespace the element inherits. UTF-8 is
            // always supported by Java, so the catch is not expected to run.
            return new Element( this ).toString( -1 ).getBytes( "UTF8" );
        }
        catch( UnsupportedEncodingException exception )
        {
            throw new IllegalStateException( exception.toString() );
        }
    }

    //-----------------------
    // text
    //-----------------------
    public void addText( String text )
    {
        addChild( new Text( text ) );
    }

    public void addText( Text text )
    {
        addChild( text );
    }

    /**
     * Replaces the text children with the text.
     */
    public void setText( String text )
    {
        // next is saved before the removal because remove clears the child's links. The new text
        // goes after any remaining child elements, and a null text only clears the old text.
        for( Child child = first; child != null; )
        {
            Child next = child.next;

            if( child instanceof Text )
                child.remove();

            child = next;
        }

        if( text != null )
            addText( text );
    }

    /**
     * The text children joined, or null if there are none.
     */
    public String getTextString()
    {
        StringBuffer buffer = null;

        // Only direct Text children count; text inside child elements is left out. No text
        // children gives null, while an empty text child gives "".
        for( Child child = first; child != null; child = child.next )
            if( child instanceof Text )
            {
                if( buffer == null )
                    buffer = new StringBuffer();

                buffer.append( ((Text) child).getString() );
            }

        return buffer == null ? null : buffer.toString();
    }

    public String getTextString( String name )
    {
        Element element = getElement( name );

        return element == null ? null : element.getTextString();
    }

    public String getTrimTextString( String name )
    {
        String text = getTextString( name );

        return text == null ? null : text.trim();
    }

    /**
     * The text, or "" if there is none.
     */
    public String getString()
    {
        String text = getTextString();

        return text == null ? "" : text;
    }

    /**
     * The text of the child element with the name, or null if there is no such child.
     */
    public String getString( String name )
    {
        Element element = getElement( name );

        return element == null ? null : element.getString();
    }

    public void setString( String text )
    {
        setText( text );
    }

    /**
     * Sets the text of the child element with the name, adding the child when missing.
     */
    public void setString( String name, String text )
    {
        Element element = getElement( name );

        if( element == null )
            element = addElement( name );

        element.setText( text );
    }

    public boolean getBoolean()
    {
        String text = getString().trim();

        // The comparison is exact after trimming, so "TRUE" or "yes" give false.
        return text.equals( "true" ) || text.equals( "1" );
    }

    /**
     * The number getters trim the text and throw NumberFormatException when it is empty or
     * malformed. getChar takes the first char without trimming and fails on empty text.
     */
    public byte getByte() { return Byte.parseByte( getString().trim() ); }
    public char getChar() { return getString().charAt( 0 ); }
    public short getShort() { return Short.parseShort( getString().trim() ); }
    public int getInt() { return Integer.parseInt( getString().trim() ); }
    public long getLong() { return Long.parseLong( getString().trim() ); }
    public float getFloat() { return Float.parseFloat( getString().trim() ); }
    public double getDouble() { return Double.parseDouble( getString().trim() ); }

    /**
     * getElement gives null for a missing child (see getTextString), so these calls fail with a
     * NullPointerException when the named child is absent.
     */
    public boolean getBoolean( String name ) { return getElement( name ).getBoolean(); }
    public byte getByte( String name ) { return getElement( name ).getByte(); }
    public char getChar( String name ) { return getElement( name ).getChar(); }
    public short getShort( String name ) { return getElement( name ).getShort(); }
    public int getInt( String name ) { return getElement( name ).getInt(); }
    public long getLong( String name ) { return getElement( name ).getLong(); }
    public float getFloat( String name ) { return getElement( name ).getFloat(); }
    public double getDouble( String name ) { return getElement( name ).getDouble(); }

    /**
     * These go through setText, so they replace only text children and leave child elements in
     * place.
     */
    public void setBoolean( boolean value ) { setText( String.valueOf( value ) ); }
    public void setByte( byte value ) { setText( String.valueOf( value ) ); }
    public void setChar( char value ) { setText( String.valueOf( value ) ); }
    public void setShort( short value ) { setText( String.valueOf( value ) ); }
    public void setInt( int value ) { setText( String.valueOf( value ) ); }
    public void setLong( long value ) { setText( String.valueOf( value ) ); }
    public void setFloat( float value ) { setText( String.valueOf( value ) ); }
    public void setDouble( double value ) { setText( String.valueOf( value ) ); }

    public void setInt( String name, int value ) { setString( name, String.valueOf( value ) ); }
    public void setLong( String name, long value ) { setString( name, String.valueOf( value ) ); }

    //-----------------------
    // attributes
    //-----------------------
    public Attributes getAttributeObjects()
    {
        // The vector is cloned, so adding or removing attributes later does not disturb an
        // iteration already under way; the Attribute objects themselves are shared.
        return new Attributes( (Vector) attributes.clone() );
    }

    /**
     * The attribute with the qualified name, or with the local name when name has no prefix
     * (namespace declarations excluded), or null.
     */
    public Attribute getAttributeObject( String name )
    {
        boolean local = name.indexOf( ':' ) < 0;

        for( int i = 0; i < attributes.size(); i++ )
        {
            Attribute attribute = (Attribute) attributes.elementAt( i );

            // A local name skips xmlns:p declarations, and when several prefixes share that local
            // name the first in order wins. A qualified name must match both prefix and name
            // exactly.
            if( local ? name.equals( attribute.name ) && !"xmlns".equals( attribute.prefix ) : name.equals( attribute.getNodeName() ) )
                return attribute;
        }

        return null;
    }

    public Attribute getAttributeObject( String namespace, String name )
    {
        for( int i = 0; i < attributes.size(); i++ )
        {
            Attribute attribute = (Attribute) attributes.elementAt( i );

            // A null or empty namespace matches attributes in no namespace, which includes every
            // unprefixed attribute other than xmlns.
            if( name.equals( attribute.name ) && (namespace == null || namespace.length() == 0 ? attribute.getNamespace() == null || attribute.getNamespace().length() == 0 : namespace.equals( attribute.getNamespace() )) )
                return attribute;
        }

        return null;
    }

    public String getAttributeValue( String name )
    {
        Attribute attribute = getAttributeObject( name );

        return attribute == null ? null : attribute.getValue();
    }

    public String getAttributeValue( String namespace, String name )
    {
        Attribute attribute = getAttributeObject( namespace, name );

        return attribute == null ? null : attribute.getValue();
    }

    /**
     * Like getAttributeValue: null when there is no such attribute.
     */
    public String getAttribute( String name )
    {
        return getAttributeValue( name );
    }

    public boolean hasAttribute( String name )
    {
        return getAttributeObject( name ) != null;
    }

    /**
     * Adds the attribute, or replaces one with the same qualified name; returns the attribute.
     */
    public Attribute setAttribute( Attribute attribute )
    {
        // The parent is set first, so the attribute resolves its prefix through this element as
        // soon as it is stored.
        attribute.parent = this;

        // A replacement keeps the old attribute's position and clears its parent, so the detached
        // old attribute no longer resolves through this element.
        for( int i = 0; i < attributes.size(); i++ )
            if( attribute.getNodeName().equals( ((Attribute) attributes.elementAt( i )).getNodeName() ) )
            {
                ((Attribute) attributes.elementAt( i )).parent = null;
                attributes.setElementAt( attribute, i );

                return attribute;
            }

        attributes.addElement( attribute );

        return attribute;
    }

    /**
     * The name may carry a prefix, as in "xmlns:soap".
     */
    public void setAttribute( String name, String value )
    {
        setAttribute( new Attribute( name, value ) );
    }

    public void setAttribute( String prefix, String name, String value )
    {
        setAttribute( new Attribute( prefix, name, value ) );
    }

    public void setAttributeNS( String namespace, String qname, String value )
    {
        String[] parts = getParts( qname );

        // A prefix already bound here is left alone, even when it is bound to another namespace;
        // for an unprefixed qname the namespace is ignored.
        if( namespace != null && parts[ 0 ] != null && getNamespace( parts[ 0 ] ) == null )
            setNamespace( parts[ 0 ], namespace );

        setAttribute( qname, value );
    }

    public void removeAttribute( String name )
    {
        // The attribute is found by the same rule as getAttributeObject, so an unprefixed name
        // removes the first attribute with that local name.
        Attribute attribute = getAttributeObject( name );

        if( attribute != null )
        {
            attributes.removeElement( attribute );
            attribute.parent = null;
        }
    }

    public void removeAttribute( String namespace, String name )
    {
        Attribute attribute = getAttributeObject( namespace, name );

        if( attribute != null )
            removeAttribute( attribute.getNodeName() );
    }

    //-----------------------
    // read and write
    //-----------------------
    public void read( NodeReader in ) throws IOException, NamespaceException
    {
        in.readChar( '<' );
        setName( readName( in ) );

        boolean empty = false;

        // The loop runs until /> or >. Each attribute goes through setAttribute, so a repeated
        // name keeps the last value.
        while( true )
        {
            in.skipWhitespace();
            int c = in.peek();

            if( c == '/' )
            {
                in.readChar( '/' );
                in.readChar( '>' );
                empty = true;
                break;
            }

            if( c == '>' )
            {
                in.read();
                break;
            }

            Attribute attribute = new Attribute();
            attribute.read( in );
            setAttribute( attribute );
        }

        // Prefixes are checked only after the whole start tag is read, because a tag may declare
        // its own prefix after using it, as in <a:x xmlns:a="urn:a">.
        if( prefix != null && getNamespace( prefix ) == null )
            throw new NamespaceException( "undeclared namespace prefix " + prefix );

        for( int i = 0; i < attributes.size(); i++ )
        {
            Attribute attribute = (Attribute) attributes.elementAt( i );

            // Attribute prefixes are checked the same way; xmlns itself passes through the fixed
            // rule in getNamespace.
            if( attribute.prefix != null && getNamespace( attribute.prefix ) == null )
                throw new NamespaceException( "undeclared namespace prefix " + attribute.prefix );
        }

        if( empty )
            return;

        readChildren( in );
        in.readChar( '<' );
        in.readChar( '/' );

        String end = readName( in );

        // The end tag must repeat the prefix as written, so <a:x></b:x> fails even if a and b name
        // the same namespace.
        if( !end.equals( getQualifiedName() ) )
            throw new IOException( "expected </" + getQualifiedName() + "> but got </" + end + ">" );

        in.readChar( '>' );
    }

    /**
     * Reads a name that may carry a prefix.
     */
    static String readName( NodeReader in ) throws IOException
    {
        String name = in.readToken();

        // A colon followed by a second token joins the two, so a:b comes back as one string for
        // getParts to split.
        if( in.peek() == ':' )
        {
            in.read();
            name = name + ':' + in.readToken();
        }

        return name;
    }

    /**
     * Children stay on the line of their element when it holds text.
     */
    public void write( NodeWriter out ) throws IOException
    {
        out.writeIndent();
        out.write( '<' );
        out.write( getQualifiedName() );

        for( int i = 0; i < attributes.size(); i++ )
            ((Attribute) attributes.elementAt( i )).write( out );

        // An element with no children at all is written as an empty tag.
        if( first == null )
        {
            out.write( "/>" );
            return;
        }

        out.write( '>' );

        // Any direct Text child switches the writer to inline for the children, so mixed content
        // is not reindented. The saved value is restored before the end tag is written, so the
        // siblings go back to the enclosing mode.
        boolean inline = out.inline;

        for( Child child = first; child != null; child = child.next )
            if( child instanceof Text )
                out.inline = true;

        out.level++;
        writeChildren( out );
        out.level--;

        // Without inline children, the end tag goes on its own indented line at this element's
        // level.
        if( !out.inline )
            out.writeIndent();

        out.inline = inline;
        out.write( "</" );
        out.write( getQualifiedName() );
        out.write( '>' );
    }

    //-----------------------
    // DOM
    //-----------------------
    public short getNodeType() { return ELEMENT_NODE; }
    public String getNodeName() { return getQualifiedName(); }
    public String getTagName() { return getQualifiedName(); }
    public String getLocalName() { return name; }
    public boolean hasAttributes() { return !attributes.isEmpty(); }

    public String getNamespaceURI()
    {
        // Unlike getNamespace(), this gives null rather than "" when the element has no namespace.
        return getNamespace( prefix );
    }

    public String getTextContent()
    {
        // Returns only direct text, as getString does; text of descendants is left out.
        return getString();
    }

    public NamedNodeMap getAttributes() { throw unsupported(); }
    public Attr getAttributeNode( String name ) { return getAttributeObject( name ); }
    public Attr setAttributeNode( Attr attribute ) { throw unsupported(); }
    public Attr removeAttributeNode( Attr attribute ) { throw unsupported(); }
    public NodeList getElementsByTagName( String name ) { throw unsupported(); }
    public String getAttributeNS( String namespace, String name ) { return getAttributeValue( namespace, name ); }
    public void removeAttributeNS( String namespace, String name ) { throw unsupported(); }
    public Attr getAttributeNodeNS( String namespace, String name ) { return getAttributeObject( namespace, name ); }
    public Attr setAttributeNodeNS( Attr attribute ) { throw unsupported(); }
    public NodeList getElementsByTagNameNS( String namespace, String name ) { throw unsupported(); }
    public boolean hasAttributeNS( String namespace, String name ) { return getAttributeObject( namespace, name ) != null; }
    public TypeInfo getSchemaTypeInfo() { return null; }
    public void setIdAttribute( String name, boolean isId ) { throw unsupported(); }
    public void setIdAttributeNS( String namespace, String name, boolean isId ) { throw unsupported(); }
    public void setIdAttributeNode( Attr attribute, boolean isId ) { throw unsupported(); }
}
