/*
 * Builds SOAPOperation objects, from a binding <operation> element or from a reflected method,
 * then picks each one's ISOAPWriter from its style and input use. The static enabled flag is set
 * by enable() from Enabler and cleared by disable(). It is shared by every caller and decides
 * whether an operation's own style is honoured or the binding's style always applies.
 */
package electric.soap.wsdl;

import electric.service.descriptor.MethodDescriptor;
import electric.util.Context;
import electric.util.license.Enabler;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

/**
 * Creates SOAP operations and gives each the writer of its style and use. Only when enabled does
 * the style of a <soap:operation> override the style of its binding.
 */
public final class SOAPOperationFactory
{
    /**
     * Static and unsynchronized; a change affects every operation built afterwards.
     */
    private static boolean enabled;

    public static void enable()
    {
        enabled = Enabler.enable();
    }

    public static void disable()
    {
        enabled = false;
    }

    public static SOAPOperation getSOAPOperation( SOAPBinding binding, Element element )
        throws WSDLException, SchemaException
    {
        return setWriter( new SOAPOperation( binding, element ) );
    }

    public static SOAPOperation getSOAPOperation( SOAPBinding binding, MethodDescriptor[] methods, int index, Object namespace, String use, Object soapAction, Context context )
        throws WSDLException, SchemaException
    {
        // Only methods[index] is reflected; index also goes to the operation.
        return setWriter( new SOAPOperation( binding, methods[ index ], index, namespace, use, soapAction ) );
    }

    /**
     * document gives a DocLitSOAPWriter; rpc an RPCSOAPWriter when encoded and an RPCLitSOAPWriter
     * when literal.
     */
    private static SOAPOperation setWriter( SOAPOperation operation )
        throws SchemaException
    {
        // E.g. binding style document and operation style rpc give rpc when enabled and document,
        // thus a DocLitSOAPWriter, when not.
        String style = (enabled && operation.getStyle() != null) ? operation.getStyle() : operation.getBinding().getStyle();
        // Any style but rpc, ignoring case, gets the document writer; under rpc a missing input
        // counts as encoded. The writer constructors may build parameters and so throw
        // SchemaException.
        if ( !style.equalsIgnoreCase( "rpc" ) )
            operation.setWriter( new DocLitSOAPWriter( operation ) );
        else if ( operation.getInput() != null && operation.getInput().isLiteral() )
            operation.setWriter( new RPCLitSOAPWriter( operation ) );
        else
            operation.setWriter( new RPCSOAPWriter( operation ) );

        return operation;
    }
}
