/*
 * Plugs SOAP into the WSDL layer. startup registers the factory under the protocol name soap.
 * addPorts generates a binding, its port type and ports from reflected methods. newBinding and
 * newPort recognise SOAP elements while parsing and return null when an element carries no SOAP
 * child.
 */
package electric.soap.wsdl;

import electric.service.descriptor.MethodDescriptor;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.Binding;
import electric.wsdl.IWSDLFactory;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.wsdl.WSDLFactories;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

/**
 * The WSDL factory of the "soap" protocol: SOAP 1.1 and SOAP 1.2 bindings and ports.
 */
public final class SOAPWSDLFactory implements IWSDLFactory
{
    /**
     * The WSDL SOAP 1.1 and SOAP 1.2 binding namespaces.
     */
    private static final String SOAP = "http://schemas.xmlsoap.org/wsdl/soap/";
    private static final String SOAP12 = "http://schemas.xmlsoap.org/wsdl/soap12/";

    /**
     * Registers the factory and the protocol, so generated WSDL gets SOAP bindings and ports.
     */
    public static void startup()
    {
        WSDLFactories.addFactory( "soap", new SOAPWSDLFactory() );
        WSDL.addProtocol( "soap" );
    }

    /**
     * Adds a SOAP binding named after the service, a SOAP 1.2 one when the "soapVersion" is the
     * SOAP 1.2 envelope, and a port per endpoint: the first named like the binding, the others
     * numbered.
     */
    public void addPorts( WSDL wsdl, Service service, String name, MethodDescriptor[] methods, XURL[] endpoints, Context context )
        throws WSDLException, SchemaException
    {
        SOAPBinding binding;
        // Any soapVersion other than the SOAP 1.2 envelope namespace, a missing one included,
        // gives a SOAP 1.1 binding.
        if ( "http://www.w3.org/2003/05/soap-envelope".equals( context.getStringProperty( "soapVersion" ) ) )
        {
            binding = new SOAP12Binding( wsdl, wsdl.getTargetNamespace(), name, methods, context );
            binding.setBindingNamespace( SOAP12 );
        }
        else
            binding = new SOAPBinding( wsdl, wsdl.getTargetNamespace(), name, methods, context );

        // Both the generated port type and the binding are added to the WSDL.
        wsdl.add( binding.getPortType() );
        wsdl.add( binding );
        // E.g. name Calc with three endpoints gives ports Calc, Calc1 and Calc2; a null service
        // gets no ports.
        for ( int i = 0; service != null && i < endpoints.length; i++ )
            service.addPort( new SOAPPort( service, binding, i == 0 ? name : name + i, endpoints[i] ) );
    }

    public Binding newBinding( WSDL wsdl, String namespace, Element element )
        throws WSDLException, SchemaException
    {
        // The SOAP 1.2 binding is tried first, so an element with both binding children is read as
        // SOAP 1.2.
        if ( element.getElement( SOAP12, "binding" ) != null )
            return new SOAP12Binding( wsdl, namespace, element );
        if ( element.getElement( SOAP, "binding" ) != null )
            return new SOAPBinding( wsdl, namespace, element, SOAP );

        return null;
    }

    public Port newPort( Service service, Element element )
        throws WSDLException, SchemaException
    {
        // Either address element gives a SOAPPort, which fails if no location is read.
        if ( element.getElement( SOAP, "address" ) != null || element.getElement( SOAP12, "address" ) != null )
            return new SOAPPort( service, element );

        return null;
    }
}
