/*
 * Unlike ISOAPHandler, the next step is given on each call as an ISOAPReference rather than held
 * by the handler, so the handler may call it, skip it or change the message first.
 */
package electric.soap.handlers.splice;

import electric.soap.SOAPMessage;
import electric.soap.references.ISOAPReference;
import electric.util.Context;

import java.rmi.RemoteException;

/**
 * A handler spliced into a client reference chain: it decides whether and how the message goes
 * on to the given reference.
 */
public interface ISplicedSOAPHandler
{
	public SOAPMessage handle( SOAPMessage message, Context context, ISOAPReference reference ) throws RemoteException, SecurityException;
}
