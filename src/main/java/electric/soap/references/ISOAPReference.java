/*
 * The contract for the links of the client-side SOAP chain. handle passes a request along and
 * returns the response, which JavaToSOAP treats as "answer comes later" when it is null. Each link
 * also exposes the WSDL and the endpoint it serves.
 */
package electric.soap.references;

import electric.soap.ISOAPHandler;
import electric.soap.SOAPMessage;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.WSDL;

import java.rmi.RemoteException;

/**
 * A client-side link that sends a SOAP request message towards an endpoint and returns the
 * response message. References form a chain ending in a transport.
 */
public interface ISOAPReference extends ISOAPHandler
{
	public SOAPMessage handle( SOAPMessage message, Context context ) throws RemoteException, SecurityException;

	public WSDL getWSDL();

	public XURL getEndpoint();
}
