/*
 * Adds a logging link only if SOAP_EVENT logging is on when the chain is built. It always returns
 * false, so a transport factory still has to end the chain.
 */
package electric.soap.references.logging;

import electric.glue.IGLUELoggingConstants;
import electric.soap.references.ISOAPReferenceFactory;
import electric.util.Context;
import electric.util.XURL;
import electric.util.log.Log;
import electric.wsdl.WSDL;

import java.util.Vector;

/**
 * Puts a LoggingSOAPReference into the chain while SOAP events are logged; the transport comes
 * from a later factory.
 */
public final class LoggingSOAPReferenceFactory implements ISOAPReferenceFactory, IGLUELoggingConstants
{
	public boolean newSOAPReference( Vector soapReferences, XURL endpoint, WSDL wsdl, Context context )
	{
		if ( Log.isLogging( SOAP_EVENT ) )
			soapReferences.addElement( new LoggingSOAPReference( endpoint ) );

		return false;
	}
}
