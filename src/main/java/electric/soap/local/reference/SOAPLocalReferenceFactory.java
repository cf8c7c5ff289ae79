/*
 * Ends the chain with an in-process transport when the endpoint's path names an IService in the
 * Registry. Only "soaplocal" or no protocol qualifies. Every mismatch or lookup failure returns
 * false, leaving the endpoint to later factories.
 */
package electric.soap.local.reference;

import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.service.IService;
import electric.soap.references.ISOAPReferenceFactory;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.WSDL;

import java.util.Vector;

/**
 * Ends the chain with a SOAPLocalTransport when the endpoint is a "soaplocal:" URL or a path
 * without protocol at which a service is published in this process.
 */
public final class SOAPLocalReferenceFactory implements ISOAPReferenceFactory
{
	public boolean newSOAPReference( Vector soapReferences, XURL endpoint, WSDL wsdl, Context context )
	{
		String protocol = endpoint.getProtocol();
		// A null protocol is accepted, so a bare path counts as local.
		if ( protocol != null && !protocol.equals( "soaplocal" ) )
			return false;

		Object service;
		try
		{
			service = Registry.get( endpoint.getFile() );
		}
		catch ( RegistryException ex )
		{
			// A registry failure counts as "not local" rather than an error.
			return false;
		}

		// Also rejects a null lookup result, because instanceof is false for null.
		if ( !(service instanceof IService) )
			return false;

		soapReferences.addElement( new SOAPLocalTransport( endpoint, (IService)service ) );
		return true;
	}
}
