/*
 * Base for nodes that own children, kept as a doubly linked list from first to last through each
 * child's previous and next links. Children are appended by addChild or placed before a sibling by
 * that sibling's setPreviousSiblingChild. readChildren parses markup into new children in document
 * order, and writeChildren writes them back in the same order. Element lookups walk only the
 * direct children and copy matches into a new Vector behind an Elements result, while
 * getElementWithId and normalize recurse through the whole subtree.
 */
package electric.xml;

import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.NodeList;

/**
 * A node with a list of children: an element or a document. Names given to the element finders
 * match an element's qualified name, or its local name when the given name has no prefix.
 */
public abstract class Parent extends Child
{
    /**
     * First and last child, both null when there are no children.
     */
    protected Child first;
    protected Child last;

    /**
     * Appends child, detaching it from where it was first; returns child.
     */
    public Child addChild( Child child )
    {
        // The child leaves its old place before its links are overwritten, so adding a child that
        // is already here moves it to the end.
        child.remove();
        child.parent = this;
        child.previous = last;

        // An empty list gets its first child; otherwise the old last child points forward to the
        // new one.
        if( last == null )
            first = child;
        else
            last.next = child;

        last = child;

        return child;
    }

    /**
     * Appends deep copies of the children of parent.
     */
    void copyChildren( Parent parent )
    {
        for( Child child = parent.first; child != null; child = child.next )
        {
            // Elements are copied through Element.copy into a fresh Element; other children are
            // cloned.
            if( child instanceof Element )
            {
                Element copy = new Element();
                copy.copy( (Element) child );
                addChild( copy );
            }
            else
            {
                addChild( (Child) child.clone() );
            }
        }
    }

    /**
     * Inserts child in front of the existing children; returns child.
     */
    public Child insertChild( Child child )
    {
        // An empty list has no first child to insert before, so the child is appended instead.
        if( first == null )
            return addChild( child );

        first.setPreviousSiblingChild( child );

        return child;
    }

    public Nodes getChildren()
    {
        // A snapshot: later changes to the children do not change the returned list.
        Vector vector = new Vector();

        for( Child child = first; child != null; child = child.next )
            vector.addElement( child );

        return new Nodes( vector );
    }

    public boolean hasChildren()
    {
        return first != null;
    }

    //-----------------------
    // elements
    //-----------------------
    static boolean matches( Element element, String name )
    {
        // A name without ':' compares local names only, so "item" matches both item and a:item,
        // while "a:item" matches only an element with prefix a.
        if( name.indexOf( ':' ) < 0 )
            return name.equals( element.name );

        return element.prefix != null && name.equals( element.prefix + ':' + element.name );
    }

    static boolean matches( Element element, String namespace, String name )
    {
        // namespace must not be null here; find calls this form only when a namespace is set.
        return name.equals( element.name ) && namespace.equals( element.getNamespace() );
    }

    /**
     * Child elements with the name (any name if null), or with the namespace and local name when
     * namespace is not null.
     */
    Vector find( String namespace, String name )
    {
        Vector vector = new Vector();

        for( Child child = first; child != null; child = child.next )
            if( child instanceof Element )
            {
                Element element = (Element) child;

                // A null name selects every child element, and the namespace is then not looked
                // at.
                if( name == null || (namespace == null ? matches( element, name ) : matches( element, namespace, name )) )
                    vector.addElement( element );
            }

        return vector;
    }

    public Elements getElements()
    {
        return new Elements( find( null, null ) );
    }

    public Elements getElements( String name )
    {
        return new Elements( find( null, name ) );
    }

    public Elements getElements( String namespace, String name )
    {
        return new Elements( find( namespace, name ) );
    }

    public Element getElement( String name )
    {
        Vector vector = find( null, name );

        return vector.isEmpty() ? null : (Element) vector.elementAt( 0 );
    }

    public Element getElement( String namespace, String name )
    {
        Vector vector = find( namespace, name );

        return vector.isEmpty() ? null : (Element) vector.elementAt( 0 );
    }

    /**
     * The child element at index among the child elements, or null.
     */
    public Element getElementAt( int index )
    {
        Vector vector = find( null, null );

        // Counts elements only, skipping text and other children: with Text, A, Comment, B as
        // children, index 1 gives B; a negative index throws.
        return index < vector.size() ? (Element) vector.elementAt( index ) : null;
    }

    public Element getFirstElement()
    {
        return getElementAt( 0 );
    }

    public boolean hasElement( String name )
    {
        return getElement( name ) != null;
    }

    public Element addElement( String name )
    {
        return addElement( new Element( name ) );
    }

    public Element addElement( String prefix, String name )
    {
        Element element = new Element();
        element.setName( prefix, name );

        return addElement( element );
    }

    public Element addElement( Element element )
    {
        addChild( element );

        return element;
    }

    /**
     * Removes the first child element with the name and returns it, or null.
     */
    public Element removeElement( String name )
    {
        Element element = getElement( name );

        if( element != null )
            element.remove();

        return element;
    }

    public Elements removeElements( String name )
    {
        // All matches are collected before any is removed, so removing does not disturb the walk
        // along the child links.
        Vector vector = find( null, name );

        for( int i = 0; i < vector.size(); i++ )
            ((Element) vector.elementAt( i )).remove();

        return new Elements( vector );
    }

    /**
     * The first element in this subtree, this one included, whose Id or id attribute has the value.
     */
    public Element getElementWithId( String id )
    {
        // Checks this element before its children, and "Id" before "id"; a Document skips this
        // step, and id must not be null.
        if( this instanceof Element )
        {
            Element element = (Element) this;

            if( id.equals( element.getAttributeValue( "Id" ) ) || id.equals( element.getAttributeValue( "id" ) ) )
                return element;
        }

        // The search is depth-first, so the first match in document order wins.
        for( Child child = first; child != null; child = child.next )
            if( child instanceof Element )
            {
                Element element = ((Element) child).getElementWithId( id );

                if( element != null )
                    return element;
            }

        return null;
    }

    //-----------------------
    // read and write
    //-----------------------
    /**
     * Reads child nodes until "</" or the end of input. Whitespace between tags is kept as text
     * only in an element and when the reader does not strip it.
     */
    protected void readChildren( NodeReader in ) throws IOException, NamespaceException
    {
        while( true )
        {
            // Leading whitespace is consumed here and kept, at most, as a separate text node
            // below.
            StringBuffer whitespace = in.readWhitespace();
            int c = in.peek();

            // End of input ends the loop, and any whitespace just read is dropped.
            if( c == -1 )
                return;

            if( c != '<' )
            {
                // Anything that does not start with '<' is read as text by a Text made for this
                // parent.
                new Text( this ).read( in );
                continue;
            }

            // This check comes before the "</" test, so whitespace before an end tag is kept as
            // well.
            if( whitespace.length() > 0 && !in.isStrip() && this instanceof Element )
                addChild( new Text( whitespace.toString() ) );

            // Returns without consuming "</", leaving the end tag to the caller.
            if( in.peekString( "</" ) )
                return;

            if( in.peekString( "<![CDATA[" ) )
            {
                // Nine characters is the length of "<![CDATA["; the section's body becomes plain
                // text.
                in.skip( 9 );
                addChild( new Text( in.readToPattern( "]]>", 2 ) ) );
                continue;
            }

            Child child;

            // Order matters: "<!--" must be tested before "<!", which also prefixes comments and
            // would otherwise read them as a DocType.
            if( in.peekString( "<!--" ) )
                child = new Comment( (String) null );
            else if( in.peekString( "<?" ) )
                child = new Instruction( null, null );
            else if( in.peekString( "<!" ) )
                child = new DocType( (String) null );
            else
                child = new Element();

            // The child is linked in before it reads, so it already has this parent while it
            // parses.
            addChild( child );
            child.read( in );
        }
    }

    protected void writeChildren( NodeWriter out ) throws IOException
    {
        // Writes children in list order, which is document order.
        for( Child child = first; child != null; child = child.next )
            child.write( out );
    }

    //-----------------------
    // DOM
    //-----------------------
    public NodeList getChildNodes() { return getChildren(); }
    public org.w3c.dom.Node getFirstChild() { return first; }
    public org.w3c.dom.Node getLastChild() { return last; }
    public boolean hasChildNodes() { return first != null; }

    public org.w3c.dom.Node appendChild( org.w3c.dom.Node newChild )
    {
        return addChild( (Child) newChild );
    }

    /**
     * Inserts newChild before refChild, or at the end when refChild is null.
     */
    public org.w3c.dom.Node insertBefore( org.w3c.dom.Node newChild, org.w3c.dom.Node refChild )
    {
        // A null refChild appends; otherwise refChild must be a child here, or checkChild throws
        // NOT_FOUND_ERR.
        if( refChild == null )
            return addChild( (Child) newChild );

        ((Child) checkChild( refChild )).setPreviousSiblingChild( (Child) newChild );

        return newChild;
    }

    public org.w3c.dom.Node replaceChild( org.w3c.dom.Node newChild, org.w3c.dom.Node oldChild )
    {
        ((Child) checkChild( oldChild )).replaceWith( (Child) newChild );

        // Returns the node that was replaced, as DOM replaceChild requires.
        return oldChild;
    }

    public org.w3c.dom.Node removeChild( org.w3c.dom.Node oldChild )
    {
        return ((Child) checkChild( oldChild )).remove();
    }

    private org.w3c.dom.Node checkChild( org.w3c.dom.Node child )
    {
        // Ownership is judged by the parent link alone.
        if( child.getParentNode() != this )
            throw new DOMException( DOMException.NOT_FOUND_ERR, "not a child" );

        return child;
    }

    /**
     * Joins adjacent text children, in the whole subtree.
     */
    public void normalize()
    {
        // Each child subtree is normalized first, then adjacent texts at this level are joined.
        for( Child child = first; child != null; child = child.next )
        {
            if( child instanceof Parent )
                ((Parent) child).normalize();

            // child stays in place while the texts after it are folded in, so texts "a", "b", "c"
            // become "abc" in two passes before the loop moves on.
            while( child instanceof Text && child.next instanceof Text )
            {
                Text text = (Text) child;
                text.setString( text.getString() + ((Text) child.next).getString() );
                child.next.remove();
            }
        }
    }
}
