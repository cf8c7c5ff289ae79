/*
 * Writes and reads the HTTP GET and POST parts of WSDL. When WSDL is generated, addPorts writes
 * two bindings with their port types and ports. When WSDL is parsed, newBinding and newPort take
 * elements in the WSDL HTTP namespace and return null for any other element.
 */
package electric.getpost.wsdl;

import electric.service.descriptor.MethodDescriptor;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.Binding;
import electric.wsdl.IWSDLFactory;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

/**
 * The WSDL factory of the "getpost" protocol: an HTTP GET and an HTTP POST binding.
 */
public final class HTTPWSDLFactory implements IWSDLFactory
{
    private static final String HTTP = "http://schemas.xmlsoap.org/wsdl/http/";

    /**
     * Adds the bindings "<name>HttpGet" and "<name>HttpPost", each with a port at every http or
     * https endpoint and at every path, which becomes the service's URL when the WSDL is served.
     */
    public void addPorts( WSDL wsdl, Service service, String name, MethodDescriptor[] methods, XURL[] endpoints, Context context )
        throws WSDLException, SchemaException
    {
        // The bindings take reflective Method objects, so each descriptor's method is unwrapped
        // first.
        Method[] javaMethods = new Method[ methods.length ];
        for ( int i = 0; i < methods.length; i++ )
            javaMethods[i] = methods[i].getMethod();

        // Pass 0 builds the GET binding and pass 1 the POST binding, each with its own port type.
        for ( int i = 0; i < 2; i++ )
        {
            HTTPBinding binding = new HTTPBinding( wsdl, wsdl.getTargetNamespace(), name, javaMethods, i == 0, i == 0 ? "HttpGet" : "HttpPost" );
            wsdl.add( binding.getPortType() );
            wsdl.add( binding );
            // A null service still gets both bindings and port types, but no ports.
            for ( int j = 0; service != null && j < endpoints.length; j++ )
            {
                String protocol = endpoints[j].getProtocol();
                // A null protocol counts as HTTP, and https passes because it starts with http; a
                // jms endpoint, for example, gets no port.
                if ( protocol == null || protocol.startsWith( "http" ) )
                    service.addPort( new HTTPPort( service, binding, name, endpoints[j] ) );
            }
        }
    }

    public Binding newBinding( WSDL wsdl, String namespace, Element element )
        throws WSDLException, SchemaException
    {
        // Null tells the caller that the element belongs to another protocol's binding.
        return element.getElement( HTTP, "binding" ) != null ? new HTTPBinding( wsdl, namespace, element ) : null;
    }

    public Port newPort( Service service, Element element )
        throws WSDLException, SchemaException
    {
        return element.getElement( HTTP, "address" ) != null ? new HTTPPort( service, element ) : null;
    }
}
