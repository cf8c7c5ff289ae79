/*
 * Encodes and decodes rpc/encoded bodies for one SOAPOperation and derives that operation's
 * parameter list from its WSDL. Outgoing bodies get a wrapper element named requestName or
 * responseName, in the namespace of the matching SOAPMessageDecl, and an EncodedWriter writes
 * under it. Incoming bodies are read by an EncodedReader starting at the first body element. The
 * SOAPOperation is the shared state: its namespaces, version, polymorphic flag and parameter list
 * are read and rewritten here. setParameters must run before writers are asked for, or the wrapper
 * names are null.
 */
package electric.soap.wsdl;

import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.soap.rpc.In;
import electric.soap.rpc.InOut;
import electric.soap.rpc.Out;
import electric.soap.rpc.Return;
import electric.soap.util.SOAPEnvelopes;
import electric.util.array.ArrayUtil;
import electric.wsdl.MessageDecl;
import electric.wsdl.Operation;
import electric.wsdl.Part;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

/**
 * Builds rpc/encoded messages: the parameters are encoded inside an element named after the
 * operation, in the operation namespace.
 */
public class RPCSOAPWriter implements ISOAPWriter
{
    /**
     * Must be set, by a constructor or setSOAPOperation, before any reader, writer or parameter
     * method is called, since they all dereference it.
     */
    protected SOAPOperation operation;
    protected String requestName;
    protected String responseName;

    /**
     * Leaves operation and both names null; setSOAPOperation and the name setters must be called
     * before use.
     */
    public RPCSOAPWriter()
    {
    }

    /**
     * The parameters are built only when the operation comes from a WSDL.
     */
    public RPCSOAPWriter( SOAPOperation operation )
        throws SchemaException
    {
        this.operation = operation;
        if ( operation.getOperation() != null )
            setParameters();
    }

    public void setSOAPOperation( SOAPOperation operation )
    {
        this.operation = operation;
    }

    public IReader getReader( SOAPMessage message )
    {
        // Reads from the rpc wrapper, which is the first child of the body.
        return new EncodedReader( message.getBody().getFirstElement(), operation.getNamespaces(), message.getBody() );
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
        // The wrapper is bound to prefix n; e.g. name add and namespace urn:calc give <n:add
        // xmlns:n="urn:calc">. Type attributes are written unless the message's type-omission
        // optimization is on.
        Element parent = message.getBody().addElement();
        parent.setNamespace( "n", namespace );
        parent.setName( "n", name );
        return new EncodedWriter( parent, operation.getNamespaces(), message.getBody(), !message.getOptimizations().getTypeOmission(), getEncodingStyle() );
    }

    private String getEncodingStyle()
    {
        return operation.getNamespaces().getEncodingStyle();
    }

    public SOAPOptimizations selectOptimizations( SOAPOptimizations optimizations )
    {
        return optimizations;
    }

    public boolean isRPC()
    {
        return true;
    }

    public void writeStyle( Element binding )
    {
        binding.setAttribute( "style", "rpc" );
    }

    public void setDocument( SOAPMessage message, SOAPOptimizations optimizations )
    {
        // The envelope version follows the encoding style: the SOAP 1.2 encoding namespace gives
        // 12, any other style, null included, gives 11.
        int version = "http://www.w3.org/2003/05/soap-encoding".equals( getEncodingStyle() ) ? 12 : 11;
        message.setDocument( SOAPEnvelopes.newEncodedEnvelope( operation.getVersion(), version ), optimizations );
    }

    /**
     * The request is named after the operation and the response gets "Response" added.
     */
    public void setParameters()
        throws SchemaException
    {
        // Requires an operation read from a WSDL; with getOperation() null this throws a
        // NullPointerException.
        Operation wsdlOperation = operation.getOperation();
        requestName = wsdlOperation.getName();
        // E.g. operation add gives request add and response addResponse.
        responseName = requestName + "Response";
        setParameters( wsdlOperation.getArgNames(), getElements( wsdlOperation.getInput() ), getElements( wsdlOperation.getOutput() ) );
    }

    /**
     * The part elements, with an unqualified element for a part declared by a type.
     */
    protected static SchemaElement[] getElements( MessageDecl decl )
        throws SchemaException
    {
        // A null declaration counts as a message with no parts.
        Part[] parts = (decl == null) ? new Part[ 0 ] : decl.getMessage().getParts();
        SchemaElement[] elements = new SchemaElement[ parts.length ];
        for ( int i = 0; i < parts.length; i++ )
            elements[i] = (parts[i].getElement() != null) ? parts[i].getElement() : new SchemaElement( parts[i].getName(), parts[i].getType(), false );

        return elements;
    }

    /**
     * Sets the return value and parameters from the input and output elements. With names (the
     * parameter order) the first output not among them is the return value; without, the inputs
     * come in order and the first output that is not an input is the return value. An element in
     * both is an InOut, one only in the output an Out; In and InOut are numbered from 1.
     */
    protected void setParameters( String[] names, SchemaElement[] in, SchemaElement[] out )
        throws SchemaException
    {
        // Clears earlier results first, so calling again rebuilds instead of appending duplicates.
        operation.removeParameters();
        operation.setReturnValue( null );
        SchemaElement result = null;
        // With a parameter order given, only the return value is chosen, as the first output
        // absent from it; any later output absent from the order gets no parameter.
        if ( names == null )
        {
            // Example: inputs a, b and outputs b, r, c with no order give names a, b; b is already
            // there, r becomes the return value, c is appended, so names end as a, b, c.
            names = new String[ 0 ];
            for ( int i = 0; i < in.length; i++ )
                names = (String[]) ArrayUtil.addElement( names, in[i].getName() );
            for ( int i = 0; i < out.length; i++ )
                if ( !ArrayUtil.contains( out[i].getName(), names ) )
                {
                    if ( result == null )
                        result = out[i];
                    else
                        names = (String[]) ArrayUtil.addElement( names, out[i].getName() );
                }
        }
        else
            for ( int i = 0; i < out.length && result == null; i++ )
                if ( !ArrayUtil.contains( out[i].getName(), names ) )
                    result = out[i];

        if ( result != null )
            operation.setReturnValue( new Return( prepare( result ) ) );

        // Only In and InOut take request positions; Out parameters take none, so in the example a
        // is 1, b is 2 and c has no index.
        int requestIndex = 1;
        for ( int i = 0; i < names.length; i++ )
        {
            SchemaElement input = find( in, names[i] );
            SchemaElement output = find( out, names[i] );
            // A name in the order that matches no part in either message is a schema error naming
            // the method.
            if ( input == null && output == null )
                throw new SchemaException( "unable to find parameter with name - " + names[i] + " on method " + requestName );

            if ( input == null )
                operation.addParameter( new Out( prepare( output ) ) );
            else if ( output == null )
                operation.addParameter( new In( prepare( input ), requestIndex++ ) );
            else
                operation.addParameter( new InOut( prepare( input ), requestIndex++ ) );
        }

        // Recounts inputs and outputs from the list just rebuilt.
        operation.setParameterFlags();
    }

    private SchemaElement prepare( SchemaElement element )
    {
        // Type omission is turned off on every prepared element while the operation is polymorphic
        // and on otherwise.
        element.setDisableTypeOmission( operation.isPolymorphic() );
        return element;
    }

    /**
     * Linear search on element names; the first match wins and no match gives null.
     */
    private static SchemaElement find( SchemaElement[] elements, String name )
    {
        for ( int i = 0; i < elements.length; i++ )
            if ( elements[i].getName().equals( name ) )
                return elements[i];

        return null;
    }

    public String getRequestName()
    {
        return requestName;
    }

    public void setRequestName( String requestName )
    {
        this.requestName = requestName;
    }

    public String getResponseName()
    {
        return responseName;
    }

    public void setResponseName( String responseName )
    {
        this.responseName = responseName;
    }
}
