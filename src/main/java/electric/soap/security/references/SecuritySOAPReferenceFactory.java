/*
 * Adds a SecuritySOAPReference built on the proxy's context to the reference chain when a context
 * exists, and returns false in either case.
 */
package electric.soap.security.references;

import electric.soap.references.ISOAPReferenceFactory;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.WSDL;

import java.util.Vector;

/**
 * Puts a SecuritySOAPReference into the chain, which protects the calls of a proxy whose context
 * holds a WSSContext; the transport comes from a later factory.
 */
public final class SecuritySOAPReferenceFactory implements ISOAPReferenceFactory
{
	public boolean newSOAPReference( Vector soapReferences, XURL endpoint, WSDL wsdl, Context context )
	{
		// A null context leaves the chain unchanged.
		if ( context != null )
			soapReferences.addElement( new SecuritySOAPReference( context ) );

		return false;
	}
}
