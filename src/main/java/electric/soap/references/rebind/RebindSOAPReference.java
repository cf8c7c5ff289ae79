/*
 * Wraps a SOAP reference and gets a new one from its factory when a call fails remotely. handle
 * loops: it binds if no reference is held, forwards the message, and treats a SOAP fault whose
 * text starts with "url = " as a remote failure. On a RemoteException while a reference is held,
 * it clears the response cookies in the proxy context, asks the factory for a new reference to the
 * same path and tries the call again. The loop ends when a call returns, when binding or rebinding
 * finds no reference, or on a security or other runtime error.
 */
package electric.soap.references.rebind;

import electric.gaia.IGAIAConstants;
import electric.http.cookies.ClientCookies;
import electric.soap.SOAPMessage;
import electric.soap.references.ISOAPReference;
import electric.util.Context;
import electric.util.XURL;
import electric.util.log.Log;
import electric.wsdl.WSDL;

import java.rmi.RemoteException;

public final class RebindSOAPReference implements ISOAPReference, IGAIAConstants {
    private XURL path;
    /**
     * Passed to the factory on every bind; its cookie holders are cleared before each rebind.
     */
    private Context proxyContext;
    private RebindSOAPReferenceFactory factory;
    private ISOAPReference reference;

    public RebindSOAPReference(XURL path, Context proxyContext, RebindSOAPReferenceFactory factory, ISOAPReference reference) {
        this.path = path;
        this.proxyContext = proxyContext;
        this.factory = factory;
        this.reference = reference;
    }

    public String toString() {
        return "RebindSOAPReference( "+reference+", path="+path+" )";
    }

    public ISOAPReference getReference() {
        return reference;
    }

    public SOAPMessage handle(SOAPMessage message, Context context) throws RemoteException, SecurityException {
        while ( true ) {
            try {
                // Locked so that two callers do not both bind when no reference is held; the call
                // itself and any rebind run outside the lock.
                synchronized ( this ) {
                    if ( reference == null ) {
                        bind();
                    }
                }
                SOAPMessage responseMessage = reference.handle( message, context );
                if ( responseMessage.isException() ) {
                    String exMessage = responseMessage.getSOAPException().getMessage();
                    // The fault is turned into a RemoteException so that the catch below rebinds
                    // and sends the message again.
                    if ( exMessage.startsWith( "url = " )) {
                        throw new RemoteException( "SOAP message indicates "+exMessage );
                    }
                }

                return responseMessage;
            } catch ( RemoteException ex ) {
                // The reference is null here only when bind has just failed, so that failure goes
                // to the caller instead of looping.
                if ( reference != null ) {
                    // After a successful rebind the loop repeats the call; no count is kept, and
                    // the loop stops only when a call returns or rebind throws.
                    rebind( ex );
                } else {
                    throw ex;
                }
            } catch ( SecurityException ex ) {
                // Security and other runtime errors go straight to the caller without a rebind.
                throw ex;
            } catch ( RuntimeException ex ) {
                throw ex;
            }
        }
    }

    public WSDL getWSDL() {
        return reference.getWSDL();
    }

    public XURL getEndpoint() {
        return reference.getEndpoint();
    }

    private void bind() throws RemoteException {
        if ( Log.isLogging( FAILOVER_EVENT )) {
            Log.log( FAILOVER_EVENT, "bind to "+path );
        }

        // The wsdl argument is null, so the factories decide from the path and the context alone.
        reference = factory.getSOAPReference( path, null, proxyContext );
        if ( reference == null ) {
            throw new RemoteException( "could not bind to "+path );
        }
    }

    private void rebind(Exception exception) throws RemoteException {
        if ( Log.isLogging( FAILOVER_EVENT )) {
            Log.log( FAILOVER_EVENT, "bind to "+path );
        }

        // remove any response cookies so that we can rebind
        ClientCookies.removeCookieHolders( proxyContext );
            
        // If this is null the reference stays null, and the next handle call tries bind first.
        reference = factory.getSOAPReference( path, null, proxyContext );
        if ( reference == null ) {
            if ( exception instanceof RemoteException ) {
                throw (RemoteException)exception;
            } else {
                // if not create a remote exception from the original exception
                throw new RemoteException( exception.toString() );
            }
        }
    }
}
