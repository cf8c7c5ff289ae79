/*
 * Serves an operation as document/literal. setParameters inspects the WSDL input and output
 * messages to choose the wrapped or bare form, and sets requestName, responseName and the input
 * and output namespaces. getReader and the writers depend on these values, so setParameters must
 * run first. The wrapped form reads and writes inside one named body element; the bare form uses
 * the body itself.
 */
package electric.soap.wsdl;

import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.soap.util.SOAPEnvelopes;
import electric.wsdl.MessageDecl;
import electric.wsdl.Operation;
import electric.wsdl.Part;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.model.All;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

/**
 * Builds document/literal messages. When each message is one part whose element holds a
 * sequence, the parameters are that sequence inside the element (wrapped); otherwise each part
 * element is a parameter in the body, and the request and response names are null (bare).
 */
public class DocLitSOAPWriter extends RPCSOAPWriter
{
    public DocLitSOAPWriter( SOAPOperation operation )
        throws SchemaException
    {
        super( operation );
    }

    public IReader getReader( SOAPMessage message )
    {
        Element body = message.getBody();
        // Bare requests are read from the body itself, and wrapped ones from its first child
        // element, the wrapper.
        return new LiteralReader( requestName == null ? body : body.getFirstElement(), operation.getNamespaces() );
    }

    public IWriter getRequestWriter( SOAPMessage message )
    {
        return getWriter( message, requestName, operation.getInput().namespace );
    }

    public IWriter getResponseWriter( SOAPMessage message )
    {
        return getWriter( message, responseName, operation.getOutput().namespace );
    }

    private IWriter getWriter( SOAPMessage message, String name, String namespace )
    {
        Element parent = message.getBody();
        if ( name != null )
        {
            // In the wrapped form the parameters go inside a new body element named after the
            // wrapper, bound to prefix "n" in the given namespace.
            parent = parent.addElement();
            parent.setNamespace( "n", namespace );
            parent.setName( "n", name );
        }

        // The flag is true exactly when the message's type omission is off.
        return new LiteralWriter( parent, operation.getNamespaces(), !message.getOptimizations().getTypeOmission() );
    }

    /**
     * Types may be omitted only when the operation is not polymorphic.
     */
    public SOAPOptimizations selectOptimizations( SOAPOptimizations optimizations )
    {
        // Only type omission is weighed here: a polymorphic operation, or a request without type
        // omission, gets NONE.
        if ( !operation.isPolymorphic() && optimizations.getTypeOmission() )
            return SOAPOptimizations.DEFAULT;

        return SOAPOptimizations.NONE;
    }

    public boolean isRPC()
    {
        return false;
    }

    public void writeStyle( Element binding )
    {
        binding.setAttribute( "style", "document" );
    }

    public void setDocument( SOAPMessage message, SOAPOptimizations optimizations )
    {
        message.setDocument( SOAPEnvelopes.newLiteralEnvelope( operation.getVersion() ), optimizations );
    }

    public void setParameters()
        throws SchemaException
    {
        Operation wsdlOperation = operation.getOperation();
        // Both wrappers are looked up before the choice is made, so a response wrapper's type is
        // inhibited even when the operation turns out bare.
        SchemaElement request = getWrapper( wsdlOperation.getInput() );
        SchemaElement response = getWrapper( wsdlOperation.getOutput() );
        if ( request == null )
        {
            // Without a request wrapper the operation is bare in both directions, even if the
            // response has a wrapper of its own.
            requestName = null;
            responseName = null;
            setParameters( null, getElements( wsdlOperation.getInput() ), getElements( wsdlOperation.getOutput() ) );
            return;
        }

        requestName = request.getName();
        operation.getInput().namespace = request.getNamespace();
        // A response without a wrapper gets a name derived from the request, such as "getQuote"
        // becoming "getQuoteResponse", keeps its namespace, and has no response parameters, since
        // getChildren(null) is empty.
        responseName = (response == null) ? requestName + "Response" : response.getName();
        if ( response != null )
            operation.getOutput().namespace = response.getNamespace();

        setParameters( wsdlOperation.getArgNames(), getChildren( request ), getChildren( response ) );
    }

    /**
     * Returns the element of a one-part message whose element's type is a sequence, or null. The
     * type of such a wrapper is inhibited, as no Java class stands for it.
     */
    private static SchemaElement getWrapper( MessageDecl decl )
        throws SchemaException
    {
        Part[] parts = (decl == null) ? new Part[ 0 ] : decl.getMessage().getParts();
        // A null declaration, a message without exactly one part, or a part with no element all
        // give null.
        if ( parts.length != 1 || parts[0].getElement() == null )
            return null;

        SchemaElement element = parts[0].getElement();
        // Only an element whose type is complex with an All model counts as a wrapper.
        if ( element.getType() instanceof ComplexType && ((ComplexType) element.getType()).getModel() instanceof All )
        {
            element.getType().setInhibit( true );
            return element;
        }

        return null;
    }

    private static SchemaElement[] getChildren( SchemaElement wrapper )
        throws SchemaException
    {
        if ( wrapper == null )
            return new SchemaElement[ 0 ];

        // The casts hold because a non-null wrapper always comes from getWrapper, which has
        // checked the All model.
        return ((All) ((ComplexType) wrapper.getType()).getModel()).getElements();
    }
}
