/*
 * Wraps a SOAP call in WS-Security processing: when the proxy context carries an enabled
 * WSSContext, the outgoing message gets a wsse:Security header filled with tokens, signatures and
 * encryptions before it is passed down the chain. The reply is then read for tokens,
 * authenticated, decrypted and signature-checked. All three processors share one
 * SecurityTokenProcessor. Failures before a reply arrives surface as the original RemoteException
 * or a SecurityException. Failures after a reply arrives always become a SecurityException.
 */
package electric.soap.security.references;

import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.soap.SOAPException;
import electric.soap.SOAPMessage;
import electric.soap.references.chain.ChainedSOAPReference;
import electric.soap.security.IWSSConstants;
import electric.soap.security.SOAPSecurityException;
import electric.soap.security.WSSContext;
import electric.soap.security.encryption.WSSEncryptionProcessor;
import electric.soap.security.signature.WSSSignatureProcessor;
import electric.soap.security.tokens.SecurityTokenProcessor;
import electric.util.Context;
import electric.util.XURL;
import electric.util.log.Log;
import electric.wsdl.WSDL;
import electric.xml.Element;
import electric.xml.IXMLConstants;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

public class SecuritySOAPReference extends ChainedSOAPReference implements IWSSConstants, IXMLConstants, IGLUEContextConstants, IGLUELoggingConstants
{
  //*******************************
  // members

  private Context proxyContext;
  private SecurityTokenProcessor tokenProcessor;
  private WSSSignatureProcessor signatureProcessor;
  private WSSEncryptionProcessor encryptionProcessor;

  //*******************************
  // constructors

  public SecuritySOAPReference( Context proxyContext )
  {
    // The signature and encryption processors get this same token processor, so tokens added or
    // read by one are handled by the same instance the others use.
    tokenProcessor = new SecurityTokenProcessor();
    signatureProcessor = new WSSSignatureProcessor( tokenProcessor );
    encryptionProcessor = new WSSEncryptionProcessor( tokenProcessor );

    this.proxyContext = proxyContext;
  }

  //*******************************
  // ChainedSOAPReference implementation

  public SOAPMessage handle( SOAPMessage message, Context callContext )
      throws RemoteException, SecurityException
  {
    // The context comes from the proxy context under the key "wssContext". If it is absent, or
    // WSSContext reports security disabled, the message goes to the next reference untouched, with
    // no Security header.
    WSSContext wssContext = (WSSContext)proxyContext.getProperty( "wssContext" );

    if( wssContext != null && WSSContext.isEnabled() )
    {
      return handleSecurity( message, wssContext, callContext );
    }
    else
    {
      return nextReference.handle( message, callContext );
    }
  }

  public SOAPMessage handleSecurity( SOAPMessage message, WSSContext context, Context callContext )
    throws RemoteException
  {
    SOAPMessage returnValue = null;
    try
    {
      //wrap in soap
      message.deoptimize();
      // The header element is built and attached to the SOAP header before outgoing runs, because
      // every outgoing step appends its constructs to this element.
      Element securityHeader = new Element( "wsse", "Security", "http://schemas.xmlsoap.org/ws/2002/07/secext" );
      securityHeader.setNamespace( "wsse", "http://schemas.xmlsoap.org/ws/2002/07/secext" );
      Element header = message.addHeader();
      header.addChild( securityHeader );

      //process out-going message adding proper wsse constructs
      outgoing( message, context, securityHeader );

      //give message to the next reference in the chain
      returnValue = nextReference.handle( message, callContext );

      // A null reply skips incoming processing entirely and is passed back as null, so no
      // validation happens in that case.
      if( returnValue == null )
      {
        return null;
      }

      //process incoming message validating/decrypting as required
      returnValue.deoptimize();
      incoming( returnValue, context );
    }
    catch( Exception exception )
    {
      if( Log.isLogging( EXCEPTION_EVENT ) )
      {
        Log.log( EXCEPTION_EVENT, "SOAP Security", exception );
      }

      // A non-null returnValue means the next reference already returned. Any exception from this
      // point, including the SOAPException from incoming, is reported as a SecurityException.
      if( returnValue != null )
      {
        //a response was received but could not be validated/decrypted
        throw new SecurityException( "SOAP Security: " + exception.getMessage() );
      }

      if( exception instanceof RemoteException )
      {
        //no response, such as a request the service refused
        throw (RemoteException)exception;
      }

      //the request could not be secured, so it was never sent
      throw new SecurityException( "SOAP Security: " + exception.getMessage() );
    }

    return returnValue;
  }

  /**
   * Order matters: message tokens go first, then the signature certificate tokens, then the
   * signatures themselves, then the encryption certificates and encryptions.
   */
  private void outgoing( SOAPMessage soapMessage, WSSContext context, Element wsseHeader )
    throws SOAPSecurityException, Exception
  {

    //add outgoing security material
    tokenProcessor.addTokens( soapMessage, context, wsseHeader );

    // The same table is passed to the signature-token step and both encryption steps, so whatever
    // they record is shared across them within one call.
    Hashtable sigRefTokenTable = new Hashtable();

    //add outgoing signatures
    signatureProcessor.addTokens( soapMessage, context, wsseHeader, sigRefTokenTable );

    signatureProcessor.addSignatures( soapMessage, context, wsseHeader );

    //add outgoing encryption certs
    encryptionProcessor.addEncryptionCertificates( soapMessage, context, wsseHeader, sigRefTokenTable );

    //encrypt message as required
    encryptionProcessor.addEncryptions( soapMessage, context, wsseHeader, sigRefTokenTable );
  }

  /**
   * Checks run in a fixed order: read tokens, authenticate against them, decrypt using
   * context.in.guards(), then verify signatures over the decrypted message.
   */
  private void incoming( SOAPMessage soapMessage, WSSContext context )
      throws SOAPException
  {
    //get security tokens
    Vector receivedTokens = tokenProcessor.readTokens( soapMessage, context );

    //authenticate message
    Vector dummyGuardVector = new Vector();
    // Each step gets a fresh Vector, and none of them is read again in this method.
    context.in.authenticate( soapMessage, receivedTokens, dummyGuardVector );

    //decrypt message (if necessary)
    dummyGuardVector = new Vector();
    encryptionProcessor.decrypt( soapMessage, dummyGuardVector, context.in.guards() );

    //check signatures
    dummyGuardVector = new Vector();
    boolean authenticated = signatureProcessor.validateSignatures( soapMessage, context, dummyGuardVector, receivedTokens );
    if( !authenticated )
    {
      //reject message!
      if( Log.isLogging( SECURITY_DEBUG_EVENT ) )
      {
        Log.log( SECURITY_DEBUG_EVENT, "SecurityHandler.intercept():!authenticated" );
      }

      // This propagates to handleSecurity's catch, where returnValue is set, so the caller sees a
      // SecurityException.
      throw new SOAPException( "security", "Server", null, "<detail>SECURITY EXCEPTION</detail>" );
    }
  }

  /**
   * WSDL and endpoint lookups are delegated to the next reference, since this layer only adds
   * security processing.
   */
  public WSDL getWSDL()
  {
    return nextReference.getWSDL();
  }

  public XURL getEndpoint()
  {
    return nextReference.getEndpoint();
  }
}
