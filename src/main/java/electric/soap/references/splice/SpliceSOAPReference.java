/*
 * Puts a spliced handler in front of the next reference in a chain. Each call is passed to the
 * handler together with the next reference, so the handler decides whether and how to forward it.
 * WSDL and endpoint lookups skip the handler and go straight to the next reference.
 */
package electric.soap.references.splice;

import electric.soap.SOAPMessage;
import electric.soap.handlers.splice.ISplicedSOAPHandler;
import electric.soap.references.ISOAPReference;
import electric.soap.references.chain.ChainedSOAPReference;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.WSDL;

import java.rmi.RemoteException;

public final class SpliceSOAPReference extends ChainedSOAPReference {
    private Context proxyContext;
    private ISplicedSOAPHandler splicedSOAPHandler;

    public SpliceSOAPReference(ISplicedSOAPHandler splicedSOAPHandler, Context proxyContext, ISOAPReference reference) {
        super( reference );
        this.proxyContext = proxyContext;
        this.splicedSOAPHandler = splicedSOAPHandler;
    }

    public String toString() {
        return "SplicingSOAPReference()";
    }

    public ISOAPReference getReference() {
        return nextReference;
    }

    public SOAPMessage handle(SOAPMessage message, Context context) throws RemoteException, SecurityException {
        return splicedSOAPHandler.handle( message, context, nextReference );
    }

    public WSDL getWSDL() {
        return nextReference.getWSDL();
    }

    public XURL getEndpoint() {
        return nextReference.getEndpoint();
    }
}
