/*
 * Represents a Port whose endpoint is the location of a SOAP address element. Reading rejects a
 * port with no location; writing adds the address element after the base port element.
 */
package electric.soap.wsdl;

import electric.util.XURL;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

/**
 * A port of a SOAP binding, with its <soap:address> (<soap12:address> for SOAP 1.2).
 */
public final class SOAPPort extends Port
{
    public SOAPPort( Service service, Element element )
        throws WSDLException, SchemaException
    {
        super( service, element );
        // The Port constructor fills endpoint and name; a SOAP port with no address location is
        // rejected here.
        if ( endpoint == null )
            throw new WSDLException( "SOAP <port> " + name + " is missing address location" );
    }

    public SOAPPort( Service service, SOAPBinding binding, String name, XURL endpoint )
    {
        super( service, binding, name, endpoint );
    }

    public Element writeWSDL( Element service )
    {
        Element port = super.writeWSDL( service );
        // The address uses the prefix bound to the binding's namespace, so SOAP 1.1 and 1.2
        // bindings get their own address element.
        String prefix = port.getNamespacePrefix( ((SOAPBinding) binding).getBindingNamespace() );
        // Requires a non-null endpoint.
        port.addElement( prefix, "address" ).setAttribute( "location", endpoint.toString() );
        return port;
    }
}
