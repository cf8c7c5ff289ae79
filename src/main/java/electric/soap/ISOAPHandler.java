/*
 * Implemented by each link of a handler chain. HTTPToSOAP calls handle with the inbound message
 * and a new per-call Context.
 */
package electric.soap;

import electric.util.Context;

import java.rmi.RemoteException;

/**
 * Handles an inbound SOAP message and returns the response message.
 */
public interface ISOAPHandler
{
	public SOAPMessage handle( SOAPMessage message, Context context ) throws RemoteException, SecurityException;
}
