/*
 * Binds a URL to a Java proxy that speaks SOAP. bind accepts only URLs whose scheme is in a fixed
 * list. It loads the WSDL for the URL, picks an endpoint, builds the reference chain through
 * SOAPReferenceFactories and wraps the chain in a JavaToSOAP proxy. A null or unsupported URL
 * gives null rather than an error; publish and unpublish do nothing.
 */
package electric.soap.registry;

import electric.glue.IGLUELoggingConstants;
import electric.proxy.IReference;
import electric.registry.IRegistry;
import electric.registry.RegistryException;
import electric.soap.java.reference.JavaToSOAP;
import electric.soap.references.ISOAPReference;
import electric.soap.references.SOAPReferenceFactories;
import electric.util.Context;
import electric.util.XURL;
import electric.util.array.ArrayUtil;
import electric.util.log.Log;
import electric.wsdl.IWSDLConstants;
import electric.wsdl.Port;
import electric.wsdl.WSDL;
import electric.wsdl.loader.WSDLLoader;

import java.net.MalformedURLException;

public final class SOAPRegistry implements IRegistry, IWSDLConstants, IGLUELoggingConstants {
    /**
     * Schemes this registry will bind; any other scheme, or none, makes bind return null.
     */
    private static final String[] protocols = { "http", "https", "jms", "file", "soaplocal" };

    public IReference bind(String url, Class[] interfaces, Context context) throws RegistryException {
        if ( url == null ) {
            return null;
        }

        String scheme = XURL.getProtocol( url );
        if ( scheme == null || !isSupportedProtocol( scheme )) {
            return null;
        }

        try {
            // lookup the wsdl
            WSDL wsdl = WSDLLoader.getWSDL( url, context );

            // determine the endpoint
            XURL endpoint = getEndpoint( url, scheme, wsdl, context );

            // create the appropriate soap reference
			ISOAPReference reference = SOAPReferenceFactories.newSOAPReference( endpoint, wsdl, context );
            // Null means no registered factory claimed the endpoint.
            if ( reference == null ) {
                throw new RegistryException( "could not create soap reference chain" );
            }

            // create the proxy
            return new JavaToSOAP( endpoint, reference, context );

        } catch ( RegistryException rex ) {
            // Rethrown unchanged so that the generic handler below does not wrap it a second time.
            throw rex;

        } catch ( Exception ex ) {
            // Any other failure, such as a WSDL load error or a malformed endpoint, is logged when
            // exception logging is on and wrapped with the URL.
            String errorMessage = "could not bind to path: "+url;
            
            if ( Log.isLogging( EXCEPTION_EVENT )) {
                Log.log( EXCEPTION_EVENT, errorMessage, ex );
            }
            throw new RegistryException( errorMessage, ex );
        }
    }

    private boolean isSupportedProtocol(String protocol) {
        return ArrayUtil.indexOf( protocol, protocols ) != -1;
    }

    private XURL getEndpoint(String url, String scheme, WSDL wsdl, Context context) throws RegistryException, MalformedURLException {

        // An "endpoint" property in the context overrides whatever the WSDL declares.
        String alternateEndpoint = context.getStringProperty( "endpoint" );
        if ( alternateEndpoint != null ) {
            return new XURL( alternateEndpoint );
        }

        // Loads the SOAPPort class on first use and caches it in the static field; if the class is
        // absent this throws NoClassDefFoundError.
        Port[] ports = wsdl.getPorts( soapPortClass == null ? (soapPortClass=classForName( "electric.soap.wsdl.SOAPPort" )) : soapPortClass );
        if ( ports.length == 0 ) {
            throw new RegistryException( "no soap port found for "+url );
        }

        // check if any of the ports match on the scheme
        int index = -1;
        for ( int i=0; i<ports.length; i++ ) {
            Port port = ports[i];
            String portProtocol = port.getEndpoint().getProtocol();
            // An exact scheme match, ignoring case, is returned at once.
            if ( scheme.equalsIgnoreCase( portProtocol )) {
                return port.getEndpoint();
            } else if ( closeMatch( scheme, portProtocol )) {
                // Remembers an http/https counterpart and keeps the last one found; for an "https"
                // URL and ports [jms, http] there is no exact match, index becomes 1 and the http
                // port is returned.
                index = i;
            }
        }

        if ( index != -1 ) {
            return ports[index].getEndpoint();
        }

        // default to the first port available
        return ports[0].getEndpoint();
    }

    /**
     * Only the pair http and https counts, in either order and ignoring case.
     */
    private boolean closeMatch(String scheme1, String scheme2) {
        if ( "http".equalsIgnoreCase( scheme1 )) {
            return "https".equalsIgnoreCase( scheme2 );

        } else if ( "https".equalsIgnoreCase( scheme1 )) {
            return "http".equalsIgnoreCase( scheme2 );
        }

        return false;
    }

    /**
     * Publishing is not supported; always returns false.
     */
    public boolean publish(String url, Object object) {
        return false;
    }

    /**
     * Unpublishing is not supported; always returns false.
     */
    public boolean unpublish(String url) {
        return false;
    }


    static Class soapPortClass;

    /**
     * Turns the checked ClassNotFoundException into an error, so callers need no handling for
     * checked exceptions.
     */
    static Class classForName(String name) {
        try {
            return Class.forName( name );
        } catch ( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
