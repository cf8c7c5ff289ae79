/*
 * Represents a WSDL service port reached over plain HTTP. It is either parsed from a <port>
 * element whose address location becomes the endpoint, or built from a binding and an endpoint,
 * with a name suffix chosen by the binding's verb. writeWSDL adds the http address that carries
 * the endpoint.
 */
package electric.getpost.wsdl;

import electric.util.XURL;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

public final class HTTPPort extends Port
{  
    
    /**
     * constructor
     */
    public HTTPPort( Service service, Element port )
        throws WSDLException, SchemaException
    {
        super( service, port );
        
        //get <http:address>
        Element httpAddress = port.getElement( "address" );
        if ( httpAddress == null )
        {
            throw new WSDLException( "HTTP <port> is missing address element" );
        }
        
        String value = httpAddress.getAttributeValue( "location" );
        if ( value == null )
        {
            throw new WSDLException( "HTTP <port> is missing location attribute" );
        }
        
        try
        {
            setEndpoint( value );
        }
        catch ( Exception e )
        {
            // Any failure from setEndpoint, such as a location that cannot be parsed, is rethrown
            // as a WSDLException carrying the original exception's text.
            throw new WSDLException( e.toString() );
        }
    }    
    
    
    /**
     * constructor
     */
    public HTTPPort( Service service, HTTPBinding binding, String serviceName, XURL endpoint )
    {
        // For the service name "Echo" and a POST binding, the port is named "Echo-HttpPost".
        super( service, binding, serviceName + (binding.isGet() ? "-HttpGet" : "-HttpPost"), endpoint );            
    }
    
    
    /**
     * write this <http:...> as part of a <port>
     */
    public Element writeWSDL( Element service )
    {
        Element port = super.writeWSDL( service );
        
        //write out <http> address
        Element address = port.addElement( "http", "address" );
        address.setAttribute( "location", endpoint.toString() );
        
        return port;
    }
}
