/*
 * Claims endpoints that have no protocol, whose file starts with "?glue" and that carry a
 * "failover" parameter. It builds the same address without that parameter, gets a reference for it
 * from the factory registry and wraps it in a RebindSOAPReference. Returning false at any step
 * lets the registry go on to the next factory.
 */
package electric.soap.references.rebind;

import electric.gaia.IGAIAConstants;
import electric.soap.references.ISOAPReference;
import electric.soap.references.ISOAPReferenceFactory;
import electric.soap.references.SOAPReferenceFactories;
import electric.util.Context;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.log.ILoggingConstants;
import electric.wsdl.WSDL;

import java.util.Vector;

public final class RebindSOAPReferenceFactory implements ISOAPReferenceFactory, IGAIAConstants, ILoggingConstants {
    public boolean newSOAPReference(Vector soapReferences, XURL endpoint, WSDL wsdl, Context context) {
        // invalid if specifying protocol
        if ( endpoint.getProtocol() != null ) {
            return false;
        }

        String file = endpoint.getFile();

        // it must be a call to our servlet
        if ( !file.startsWith( "?glue" )) {
            return false;
        }

        // look for a failover bind token
        if ( !HTTPUtil.hasParameter( file, "failover" )) {
            return false;
        }

        // strip the failover token to build the url to bind to
        String fallbackFile = HTTPUtil.removeParameter( file, "failover" );
        // The protocol is null here, because of the check above.
        XURL fallbackEndpoint = new XURL( 
            endpoint.getProtocol(), 
            endpoint.getHost(), 
            endpoint.getPort(), 
            fallbackFile, 
            endpoint.getReference() );

        ISOAPReference reference = getSOAPReference( fallbackEndpoint, wsdl, context );
        if ( reference == null ) {
            return false;
        }

        // The same context object becomes the proxy context of the rebind reference, so later
        // rebinds clear its cookies.
        soapReferences.addElement( new RebindSOAPReference( fallbackEndpoint, context, this, reference ));
        return true;
    }

    public ISOAPReference getSOAPReference(XURL endpoint, WSDL wsdl, Context context) {
        // The search resumes at this factory's own index. This factory is asked again but
        // declines, since the failover parameter is gone, so a later factory supplies the real
        // reference.
        int index = SOAPReferenceFactories.getIndex( this );
        return SOAPReferenceFactories.newSOAPReference( endpoint, wsdl, context, index );
    }

}
