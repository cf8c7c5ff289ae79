/*
 * Factories that only add intermediate links return false. A transport factory adds the last link
 * and returns true.
 */
package electric.soap.references;

import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.WSDL;

import java.util.Vector;

/**
 * Adds the references it makes for an endpoint to the vector. Returns true if it ended the chain
 * with a transport, false to let the next factory try.
 */
public interface ISOAPReferenceFactory
{
	public boolean newSOAPReference( Vector soapReferences, XURL endpoint, WSDL wsdl, Context context );
}
