/*
 * Adds and verifies XML signatures on SOAP messages. On send, addTokens turns each configured
 * signature's certificate into an X509v3 token in the Security header and links it to the
 * signature. addSignatures must run afterwards, since KeyInfo generation needs that token. On
 * receive, every ds:Signature under a Security header is verified against the supplied tokens, and
 * each one that passes is collected.
 */
package electric.soap.security.signature;

import electric.soap.ISOAPConstants;
import electric.soap.SOAPMessage;
import electric.soap.security.IWSSConstants;
import electric.soap.security.SOAPSecurityException;
import electric.soap.security.WSSContext;
import electric.soap.security.signature.xml.IKeyInfoProcessor;
import electric.soap.security.signature.xml.IReferenceProcessor;
import electric.soap.security.signature.xml.IXMLSignatureConstants;
import electric.soap.security.signature.xml.XMLSignatureException;
import electric.soap.security.signature.xml.XMLSignatureProcessor;
import electric.soap.security.tokens.SecurityTokenFactory;
import electric.soap.security.tokens.SecurityTokenProcessor;
import electric.soap.security.tokens.X509v3SecurityToken;
import electric.soap.security.util.SecurityXPathFactory;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.IXMLConstants;
import electric.xml.IXPath;
import electric.xml.Nodes;

import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

public class WSSSignatureProcessor implements IWSSConstants, IXMLSignatureConstants, IXMLConstants, ISOAPConstants
{
  /**
   * Used only when verifying; addSignatures builds its own WSSReferenceProcessor.
   */
  private IReferenceProcessor referenceProcessor;
  private IKeyInfoProcessor keyInfoProcessor;

  private SecurityTokenProcessor tokenProcessor;

  //*******************************
  // constructors

  public WSSSignatureProcessor( SecurityTokenProcessor tokenProcessor )
  {
    this.tokenProcessor = tokenProcessor;
    referenceProcessor = new WSSReferenceProcessor();
    keyInfoProcessor = new WSSKeyInfoProcessor();
  }

  /**
   * Adds an X509v3 security token for every outgoing signature that has a
   * certificate and links the token to the signature.
   */

  public void addTokens( SOAPMessage soapMessage, WSSContext wssContext, Element wsseHeader, Hashtable sigRefTokenTable )
  {
    Vector signatures = wssContext.out.getSignatures();
    for( int index = 0; index < signatures.size(); index++ )
    {
      WSSSignature sig = (WSSSignature)signatures.elementAt( index );

      X509Certificate cert = sig.getCertificate();
      // Signatures without a certificate get no token here and keep whatever referenced token they
      // already had.
      if( cert != null )
      {
        X509v3SecurityToken x509v3Token = new X509v3SecurityToken( cert );
        tokenProcessor.addToken( soapMessage, wssContext, wsseHeader, x509v3Token );
        sig.setReferencedToken( x509v3Token );
      }
    }
  }

  public void addSignatures( SOAPMessage soapMessage, WSSContext wssContext, Element wsseHeader )
    throws SOAPSecurityException
  {
    Vector signatures = wssContext.out.getSignatures();

    WSSReferenceProcessor refProcessor = new WSSReferenceProcessor();

    for( int index = 0; index < signatures.size(); index++ )
    {
      WSSSignature wsssig = (WSSSignature)signatures.elementAt( index );
      Element sigElement = null;
      try
      {
        // An XMLSignatureException leaves sigElement null, which triggers the exception below.
        // Either failure stops the loop, so later signatures are not added.
        sigElement = XMLSignatureProcessor.addSignature( soapMessage.getDocument(), wsssig, wsseHeader, refProcessor, keyInfoProcessor );
      }
      catch( XMLSignatureException e )
      {
      }

      if( sigElement == null )
      {
        throw new SOAPSecurityException( "WSSSignatureProcessor:configuration problem, could not add signature" );
      }
    }
  }

  /**
   * @param validatedSignatures - contains signature objects that has been validated
   * @param tokens - need to find the security token based on data in KeyInfo
   */

  public boolean validateSignatures( SOAPMessage soapMessage, WSSContext wssContext, Vector validatedSignatures, Vector tokens )
  {
    // Any Throwable from verification, not just a failed check, results in false.
    boolean signatureVerified = true;

    try
    {
      // validate SOAP signature's
      if( !validateSOAPSignature( wssContext.in.getTokenFactory(), soapMessage, validatedSignatures, tokens ) )
      {
        signatureVerified = false;
      }
    }
    catch( Throwable t )
    {
      t.printStackTrace();
      signatureVerified = false;
    }

    return signatureVerified;
  }

  /**
   * @return True if the signature is validated
   */
  public boolean validateSOAPSignature( SecurityTokenFactory tokenFactory, SOAPMessage soapMessage, Vector validatedSignatures, Vector tokens )
      throws Exception
  {
    Document document = soapMessage.getDocument();
    // Only the presence of a first Security header is checked. A message without one counts as
    // valid, and true is returned with nothing verified.
    IXPath xpath = SecurityXPathFactory.createXPath( "//wsse:Security[1]" );
    xpath.setNamespace( "wsse", "http://schemas.xmlsoap.org/ws/2002/07/secext" );
    Element security = xpath.getElement( document.getRoot() );

    if( security == null )
    {
      // document is not signed
      return true;
    }

    xpath = SecurityXPathFactory.createXPath( "//wsse:Security/ds:Signature" );
    xpath.setNamespace( "wsse", "http://schemas.xmlsoap.org/ws/2002/07/secext" );
    xpath.setNamespace( "ds", "http://www.w3.org/2000/09/xmldsig#" );

    // Collects every Signature directly under any Security header, not just the first one. If
    // there are none, the result stays true.
    Nodes nodes = xpath.getElements( document.getRoot() );
    boolean signatureVerified = true;

    while( nodes.hasMoreElements() )
    {
      WSSSignature validatedWSSSignature = new WSSSignature();
      Element signatureElement = (Element)nodes.nextElement();

      if( signatureElement != null )
      {
        boolean result = XMLSignatureProcessor.verifySignature( (Element)document.getDocumentElement(), signatureElement, tokens, validatedWSSSignature, referenceProcessor, keyInfoProcessor );

        // One failure makes the overall result false, but the loop still checks the rest. For
        // example, results true, false, true give false, with two entries added to
        // validatedSignatures.
        signatureVerified &= result;

        if( result )
        {
          validatedSignatures.addElement( validatedWSSSignature );
        }
      }
    }
    return signatureVerified;
  }
}
