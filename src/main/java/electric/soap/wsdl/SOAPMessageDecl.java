/*
 * Holds the SOAP side of one message of a binding operation: literal or encoded use, the namespace
 * and the encoding style, next to the abstract MessageDecl it belongs to. One constructor reads
 * these from a binding's <input>, <output> or <fault>; the other takes them from a reflected
 * method, with messageDecl assigned afterwards by SOAPOperation. writeWSDL writes them back as the
 * WSDL element with its soap body or fault child.
 */
package electric.soap.wsdl;

import electric.wsdl.MessageDecl;
import electric.xml.Element;

/**
 * The SOAP side of an operation's input, output or fault: the <soap:body> (or <soap:fault>) use,
 * namespace and encoding style, over the abstract message declaration.
 */
public final class SOAPMessageDecl
{
    /**
     * Public and assigned after construction when the operation is reflected; stays null with the
     * two-argument constructor until then.
     */
    public MessageDecl messageDecl;
    public String namespace;
    private boolean literal;
    private String encodingStyle;

    public SOAPMessageDecl( String namespace, boolean literal )
    {
        this.namespace = namespace;
        this.literal = literal;
    }

    /**
     * Reads the <soap:body> or <soap:fault> child of a binding's <input>, <output> or <fault>; a
     * missing one leaves the declaration literal with no namespace.
     */
    public SOAPMessageDecl( MessageDecl messageDecl, Element element, String bindingNamespace )
    {
        this.messageDecl = messageDecl;
        // A <fault> element is searched for a fault child, any other element for a body child,
        // both in the binding namespace.
        Element body = element.getElement( bindingNamespace, element.getName().equals( "fault" ) ? "fault" : "body" );
        if ( body == null )
        {
            literal = true;
            return;
        }

        namespace = body.getAttributeValue( "namespace" );
        // Any use other than exactly encoded, a missing attribute included, counts as literal.
        literal = !"encoded".equals( body.getAttributeValue( "use" ) );
        encodingStyle = body.getAttributeValue( "encodingStyle" );
    }

    public boolean isLiteral()
    {
        return literal;
    }

    public String getEncodingStyle()
    {
        return encodingStyle;
    }

    public void setEncodingStyle( String encodingStyle )
    {
        this.encodingStyle = encodingStyle;
    }

    /**
     * Writes <wsdl:tag> with its <prefix:body> (<prefix:fault> for a fault); the namespace is
     * written only for rpc.
     */
    public void writeWSDL( Element operation, String tag, String prefix, boolean rpc )
    {
        Element element = operation.addElement( "wsdl", tag );
        // Every fault gets a name attribute; an input or output gets one only when the
        // declaration's name differs from its message's name.
        if ( messageDecl != null && (tag.equals( "fault" ) || !messageDecl.getName().equals( messageDecl.getMessage().getName() )) )
            element.setAttribute( "name", messageDecl.getName() );

        Element body = element.addElement( prefix, tag.equals( "fault" ) ? "fault" : "body" );
        if ( tag.equals( "fault" ) )
            body.setAttribute( "name", messageDecl.getName() );
        body.setAttribute( "use", literal ? "literal" : "encoded" );
        if ( rpc && namespace != null )
            body.setAttribute( "namespace", namespace );
        // The encoding style is written only for encoded use and only when one is set.
        if ( !literal && encodingStyle != null )
            body.setAttribute( "encodingStyle", encodingStyle );
    }
}
