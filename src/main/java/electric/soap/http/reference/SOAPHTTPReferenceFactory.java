/*
 * Claims http and https endpoints by ending the chain with a SOAPToHTTP transport, returning false
 * for any other protocol.
 */
package electric.soap.http.reference;

import electric.soap.references.ISOAPReferenceFactory;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.WSDL;

import java.util.Vector;

/**
 * Ends the chain with a SOAPToHTTP for an http or https endpoint.
 */
public final class SOAPHTTPReferenceFactory implements ISOAPReferenceFactory
{
	public boolean newSOAPReference( Vector soapReferences, XURL endpoint, WSDL wsdl, Context context )
	{
		// The comparison is case-sensitive, and a null protocol fails both equals checks, so the
		// endpoint is declined.
		if( !"http".equals( endpoint.getProtocol() ) && !"https".equals( endpoint.getProtocol() ) )
			return false;

		soapReferences.addElement( new SOAPToHTTP( endpoint, wsdl, context ) );
		return true;
	}
}
