package electric.soap.references.logging;

import electric.glue.IGLUELoggingConstants;
import electric.soap.SOAPMessage;
import electric.soap.references.chain.ChainedSOAPReference;
import electric.util.Context;
import electric.util.XURL;
import electric.util.log.Log;
import electric.wsdl.WSDL;

import java.rmi.RemoteException;

/**
 * This SOAP reference is used to log transmitted calls.
 */
public class LoggingSOAPReference extends ChainedSOAPReference implements IGLUELoggingConstants {
    private XURL endpoint;

    /**
     * Creates a LoggingSOAPReference.
     *
     * @param endpoint the endpoint of the service being logged.
     */
    public LoggingSOAPReference(XURL endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Implementation of ISOAPReference
     */
    public SOAPMessage handle(SOAPMessage message, Context context) throws RemoteException, SecurityException {
        // Checking isLogging first avoids building the message text when the event is off.
        if ( Log.isLogging( SOAP_EVENT )) {
            Log.log( SOAP_EVENT, "request to "+endpoint+"\n"+message+"\n" );
        }

        // The request and response pass through unchanged. If the next reference throws, no
        // response is logged.
        SOAPMessage responseMessage = nextReference.handle( message, context );

        if ( Log.isLogging( SOAP_EVENT )) {
            Log.log( SOAP_EVENT, "response from "+endpoint+"\n"+responseMessage +"\n" );
        }

        return responseMessage;
    }

    /**
     * Implementation of ISOAPReference
     */
    public WSDL getWSDL() {
        return nextReference.getWSDL();
    }

    /**
     * Implementation of ISOAPReference
     */
    public XURL getEndpoint() {
        // This reports the next reference's endpoint. The endpoint field is used only in log text.
        return nextReference.getEndpoint();
    }
}
