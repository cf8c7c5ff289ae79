/*
 * Claims "jms" endpoints by ending the chain with a SOAPToJMS transport, returning false for any
 * other protocol, null included, so later factories can try.
 */
package electric.soap.jms.reference;

import electric.soap.references.ISOAPReferenceFactory;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.WSDL;

import java.util.Vector;

/**
 * Ends the chain with a SOAPToJMS for a jms endpoint.
 */
public final class SOAPJMSReferenceFactory implements ISOAPReferenceFactory
{
	public boolean newSOAPReference( Vector soapReferences, XURL endpoint, WSDL wsdl, Context context )
	{
		if( !"jms".equals( endpoint.getProtocol() ) )
			return false;

		soapReferences.addElement( new SOAPToJMS( endpoint, wsdl, context ) );
		return true;
	}
}
