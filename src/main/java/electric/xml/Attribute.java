/*
 * Models one attribute of an XML element, namespace declarations included, and reads and writes it
 * in tag syntax. The name is held split into an optional prefix and a local name, and getNodeName
 * joins them back together. While attached, the namespace is resolved live through the owning
 * element's declarations, so it follows later changes to them. Once detached, it falls back to the
 * namespace captured by the copy constructor. Element.read creates an empty instance, calls read
 * on it, then attaches it with setAttribute, which sets parent.
 */
package electric.xml;

import java.io.IOException;

import org.w3c.dom.TypeInfo;

/**
 * An attribute of an element. Namespace declarations are attributes too (xmlns, xmlns:prefix).
 * A detached copy keeps the namespace it had in its element.
 */
public class Attribute extends Node implements org.w3c.dom.Attr
{
    protected String prefix;
    protected String name;
    protected String value;
    protected String namespace;
    protected boolean raw;

    Attribute()
    {
    }

    /**
     * The name may carry a prefix, as in "xmlns:soap".
     */
    public Attribute( String name, String value )
    {
        String[] parts = Element.getParts( name );
        this.prefix = parts[ 0 ];
        this.name = parts[ 1 ];
        this.value = value;
    }

    public Attribute( String prefix, String name, String value )
    {
        // An empty prefix is stored as null, so getNodeName writes no colon and prefix checks only
        // need to test for null.
        this.prefix = "".equals( prefix ) ? null : prefix;
        this.name = name;
        this.value = value;
    }

    /**
     * The namespace is resolved while the source is still attached and then stored, so a copy with
     * no parent still returns it from getNamespace.
     */
    public Attribute( Attribute attribute )
    {
        prefix = attribute.prefix;
        name = attribute.name;
        value = attribute.value;
        raw = attribute.raw;
        namespace = attribute.getNamespace();
    }

    public Object clone()
    {
        return new Attribute( this );
    }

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

    public void setPrefix( String prefix )
    {
        this.prefix = prefix;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue( String value )
    {
        this.value = value;
    }

    /**
     * Set whether the value is written as is, without special character substitution.
     */
    public void setRaw( boolean raw )
    {
        this.raw = raw;
    }

    boolean isNamespace()
    {
        // Both xmlns:p declarations and the default xmlns declaration count; an attribute whose
        // local name is xmlns but whose prefix is something else does not.
        return "xmlns".equals( prefix ) || (prefix == null && "xmlns".equals( name ));
    }

    /**
     * The namespace of the prefix in the element, or null for an attribute without prefix.
     */
    public String getNamespace()
    {
        if( parent == null )
            return namespace;

        // An unprefixed attribute is in no namespace, except the default declaration itself, which
        // belongs to the xmlns namespace.
        if( prefix == null )
            return isNamespace() ? IXMLConstants.XMLNS_NAMESPACE : null;

        return ((Element) parent).getNamespace( prefix );
    }

    public void read( NodeReader in ) throws IOException
    {
        String[] parts = Element.getParts( Element.readName( in ) );
        prefix = parts[ 0 ];
        name = parts[ 1 ];
        in.readChar( '=' );
        in.skipWhitespace();

        // The value may be quoted with either kind of quote, and the same character must close it.
        int quote = in.read();

        if( quote != '"' && quote != '\'' )
            throw new IOException( "expected a quoted value for attribute " + name );

        value = in.readToPattern( String.valueOf( (char) quote ), 66 );
    }

    public void write( NodeWriter out ) throws IOException
    {
        out.write( ' ' );
        out.write( getNodeName() );
        out.write( "=\"" );

        // Raw values are written unchanged between double quotes, so a raw value must not contain
        // a double quote, which would end the value early.
        if( raw )
            out.write( value );
        else
            Text.writeWithSubstitution( out, value );

        out.write( '"' );
    }

    //-----------------------
    // DOM
    //-----------------------
    public short getNodeType() { return ATTRIBUTE_NODE; }
    public String getNodeName() { return prefix == null ? name : prefix + ':' + name; }
    public String getNodeValue() { return value; }
    public void setNodeValue( String value ) { this.value = value; }
    public String getLocalName() { return name; }
    public String getNamespaceURI() { return getNamespace(); }

    /**
     * As in DOM, an attribute has no parent node; see getOwnerElement and getParent.
     */
    public org.w3c.dom.Node getParentNode() { return null; }
    public boolean getSpecified() { return true; }
    public org.w3c.dom.Element getOwnerElement() { return (Element) parent; }
    public TypeInfo getSchemaTypeInfo() { return null; }
    public boolean isId() { return false; }
}
