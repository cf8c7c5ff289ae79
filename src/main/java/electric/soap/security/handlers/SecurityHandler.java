/*
 * Chained SOAP handler that wraps the next handler with WS-Security when the service context holds
 * an enabled WSSContext. On the request it marks the Security header as understood, then reads
 * tokens, authenticates, decrypts, validates signatures and runs the guards; only then is the
 * message passed on. On the response it adds a wsse:Security header and fills it with tokens,
 * signatures and encryptions. All three processors share one SecurityTokenProcessor. Any failure
 * other than a SOAPException is logged and becomes the same generic security fault.
 */
package electric.soap.security.handlers;

import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.glue.context.ThreadContext;
import electric.service.IService;
import electric.soap.ISOAPConstants;
import electric.soap.ISOAPHandler;
import electric.soap.SOAPException;
import electric.soap.SOAPMessage;
import electric.soap.handlers.chain.ChainedSOAPHandler;
import electric.soap.security.IWSSConstants;
import electric.soap.security.IWSSContextConstants;
import electric.soap.security.SOAPSecurityException;
import electric.soap.security.WSSContext;
import electric.soap.security.encryption.WSSEncryptionProcessor;
import electric.soap.security.signature.WSSSignatureProcessor;
import electric.soap.security.tokens.SecurityTokenProcessor;
import electric.soap.security.util.SecurityXPathFactory;
import electric.util.Context;
import electric.util.XURL;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.IXMLConstants;
import electric.xml.IXPath;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

//------------------------------------------------------------------------------
// handles WS-Security
//------------------------------------------------------------------------------
public class SecurityHandler extends ChainedSOAPHandler implements IWSSConstants, IWSSContextConstants, ISOAPConstants, IXMLConstants, IGLUELoggingConstants, IGLUEContextConstants
{
    protected IService service;
    /**
     * A single instance is created per handler and handed to both the signature and encryption
     * processors, so they resolve tokens through the same object.
     */
    protected SecurityTokenProcessor tokenProcessor;
    protected WSSSignatureProcessor signatureProcessor;
    protected WSSEncryptionProcessor encryptionProcessor;
    
    public SecurityHandler( IService service, ISOAPHandler nextHandler )
    {
        super( nextHandler );

        this.service = service;
        this.tokenProcessor = new SecurityTokenProcessor();
        this.signatureProcessor = new WSSSignatureProcessor( tokenProcessor );
        this.encryptionProcessor = new WSSEncryptionProcessor( tokenProcessor );
    }
    
    public SOAPMessage handle( SOAPMessage message, Context context ) throws RemoteException, SecurityException
    {
        // The lookup happens on every call under the same key that the Security initializer uses
        // when it stores the context it builds.
        WSSContext wssContext = (WSSContext)service.getContext().getProperty( "wssContext" );
        // When there is no context or WSS is disabled, the message goes to the next handler
        // untouched: no deoptimize, no header check and no response header.
        if ( wssContext == null || !WSSContext.isEnabled() )
        {
            return nextHandler.handle( message, context );
        }
        
        return handleSecurity( message, wssContext, context );
    }

    private SOAPMessage handleSecurity( SOAPMessage message, WSSContext wssContext, Context context ) throws SOAPException
    {
        SOAPMessage response = null;

        try
        {
            message.deoptimize();

            // This must run before the next handler so that later handlers see the Security header
            // as understood. incoming throws on any security failure, so the next handler never
            // runs for a rejected request.
            handleMustUnderstand( message, context );

            incoming( message, wssContext, context );

            // pass message down the pipeline
            response = nextHandler.handle( message, context );

            // A null response is returned as is, with no Security header added.
            if ( response == null )
            {
                return null;
            }
            
            response.deoptimize();

            // The header uses the same 2002/07 secext namespace that handleMustUnderstand looks
            // for on requests.
            Element security = new Element( "wsse", "Security", "http://schemas.xmlsoap.org/ws/2002/07/secext" );
            security.setAttributeNS( "xmlns", "xmlns:wsse", "http://schemas.xmlsoap.org/ws/2002/07/secext" );
            response.addHeader().addChild( security );

            // sign all required elements
            outgoing( response, wssContext, security );
        }
        catch ( SOAPException e )
        {
            // SOAPExceptions, including the security fault thrown by incoming, pass through
            // unchanged. Any other exception is logged and replaced by a fault whose detail
            // reveals nothing about the cause.
            throw e;
        }
        catch ( Exception e )
        {
            if ( Log.isLogging( EXCEPTION_EVENT ) )
            {
                Log.log( EXCEPTION_EVENT, "problem in security handler", e );
            }

            throw new SOAPException( "security", "Server", null, "<detail>SECURITY EXCEPTION</detail>" );
        }
            
        return response;
    }

    /**
     * The order is fixed: shared tokens first, then signature tokens and signatures, then
     * encryption certificates and encryptions. Tokens left in the thread by incoming are removed
     * first.
     */
    private void outgoing( SOAPMessage message, WSSContext wssContext, Element security ) throws SOAPSecurityException, Exception
    {
        // clear previous context tokens
        ThreadContext.removeProperty( "wssTokens" );

        // add all security tokens to message
        tokenProcessor.addTokens( message, wssContext, security );
        
        // add signed elements
        Hashtable localTokens = new Hashtable();
        // localTokens is filled here and then read by both encryption steps below, so it must be
        // created before the signature calls and shared with them.
        signatureProcessor.addTokens( message, wssContext, security, localTokens );
        signatureProcessor.addSignatures( message, wssContext, security );
        
        // add encrypted elements
        encryptionProcessor.addEncryptionCertificates( message, wssContext, security, localTokens );
        encryptionProcessor.addEncryptions( message, wssContext, security, localTokens );
    }

    private void incoming( SOAPMessage message, WSSContext wssContext, Context context ) throws SOAPException 
    {
        // All tokens read from the request go into the thread context below and are also passed to
        // authentication and signature validation.
        Vector tokens = tokenProcessor.readTokens( message, wssContext );

        // populate thread context with tokens
        Context threadContext = Context.thread();

        for (int i=0;i<tokens.size();i++)
        {
            // Each token is added under the same key, so the key collects every token. outgoing
            // clears that key before the response tokens are added.
            threadContext.addProperty( "wssTokens", tokens.elementAt( i ) );
        }

        // authenticate username, x509 authenticators
        Vector authenticatedPrincipals = new Vector();
        // Authentication fills authenticatedPrincipals, which is later handed to the guards
        // through authorize.
        boolean authenticated = wssContext.in.authenticate( message, tokens, authenticatedPrincipals );

        // process encryption
        Vector decryptions = new Vector();
        // Decryption runs whether or not authentication succeeded. Its results feed authorization
        // only when authentication passed.
        encryptionProcessor.decrypt( message, decryptions, wssContext.in.guards() );

        if ( authenticated )
        {
            // authenticate signature
            Vector signatures = new Vector();
            // Signature validation and the guards are skipped once authentication has failed,
            // because the message is rejected anyway.
            signatureProcessor.validateSignatures( message, wssContext, signatures, tokens );

            // authorize guards
            authenticated = wssContext.in.authorize( message, signatures, decryptions, authenticatedPrincipals );
        }
        
        if ( !authenticated )
        {
            logAuthFailure( message, context );

            // Every authentication or authorization failure gives the same generic fault; the
            // specifics appear only in the log.
            throw new SOAPException( "security", "Server", null, "<detail>SECURITY EXCEPTION</detail>" );
        }
    }

    /**
     * The destination comes from the "endpoint" property and the source from "transportSource".
     * Both stay "unknown" when there is no context. The full message body is logged only at the
     * security debug level.
     */
    private void logAuthFailure( SOAPMessage message, Context context )
    {
        String to = "unknown";
        String from = "unknown";

        if ( context != null )
        {
            XURL endpoint = (XURL)context.getProperty( "endpoint" );
            if ( endpoint != null )
            {
                to = endpoint.toString();
            }
            from = context.getStringProperty( "transportSource" );
        }

        if ( Log.isLogging( SECURITY_EVENT ) )
        {
            Log.log( SECURITY_EVENT, new StringBuffer().append( "authorization failed for message from:" ).append( from ).append(" to:").append( to ).toString() );
        }
        if ( Log.isLogging( SECURITY_DEBUG_EVENT ) )
        {
            Log.log( SECURITY_DEBUG_EVENT, new StringBuffer().append( "authorization failed, message detail:" ).append( message.toString() ).toString() );
        }
    }

    /**
     * looks up the wsse:Security element in the soap:Header and adds it to
     * the Context as understood for subsequent handlers.
     */
    protected void handleMustUnderstand( SOAPMessage message, Context context )
    {
        // Every Throwable is caught and logged, so a failure here never stops request processing.
        // If no Security header is found, nothing is added to the context.
        try
        {
            Document document = message.getDocument();
            
            IXPath securityXPath = SecurityXPathFactory.createXPath(
                "/soap:Envelope/soap:Header/wsse:Security" );
            securityXPath.setNamespace( "soap", "http://schemas.xmlsoap.org/soap/envelope/" );
            securityXPath.setNamespace( "wsse", "http://schemas.xmlsoap.org/ws/2002/07/secext" );
            Element security = securityXPath.getElement( document.getRoot() );
            
            if ( security != null )
            {
                context.addProperty( "understood", security );
            }
        }
        catch ( Throwable t )
        {
            if ( Log.isLogging( EXCEPTION_EVENT ) )
            {
                Log.log( EXCEPTION_EVENT, "problem with mustunderstand", t );
            }
        }
    }
}
