/*
 * Writes and reads the KeyInfo that ties an XML signature to a WS-Security token. Signing adds
 * KeyInfo/SecurityTokenReference/Reference with URI "#" plus the token id. Verification follows
 * the same path back and matches the id against the available tokens.
 */
package electric.soap.security.signature;

import electric.soap.security.IWSSConstants;
import electric.soap.security.signature.xml.IKeyInfoProcessor;
import electric.soap.security.signature.xml.IXMLSignatureConstants;
import electric.soap.security.signature.xml.XMLSignature;
import electric.soap.security.tokens.SecurityToken;
import electric.xml.Element;
import electric.xml.Parent;

import java.util.Vector;

public class WSSKeyInfoProcessor implements IKeyInfoProcessor, IWSSConstants, IXMLSignatureConstants
{
  public WSSKeyInfoProcessor()
  {
  }

  /**
   * Finds the security token referenced by the SecurityTokenReference
   * inside the given KeyInfo element.
   *
   *@param  sharedTokens    the available security tokens
   *@param  keyInfoElement  the KeyInfo element
   *@return                 the referenced token, or null
   */

  public SecurityToken findToken( Vector sharedTokens, Element keyInfoElement, Element incoming )
  {
    Parent securityTokenReference = keyInfoElement.getElement( "http://schemas.xmlsoap.org/ws/2002/07/secext", "SecurityTokenReference" );
    if( securityTokenReference == null )
    {
      return null;
    }

    Element reference = securityTokenReference.getElement( "http://schemas.xmlsoap.org/ws/2002/07/secext", "Reference" );
    if( reference == null )
    {
      return null;
    }

    String URIAttribute = reference.getAttribute( "URI" );
    if( URIAttribute == null )
    {
      return null;
    }

    // The first character is dropped to undo the "#" that addKeyInfo prepends. For example,
    // "#tok1" becomes "tok1" and is then compared with token ids.
    URIAttribute = URIAttribute.substring( 1 );

    //find shared secret
    SecurityToken token = null;

    //contextInfo contains all security tokens
    for( int index = 0; index < sharedTokens.size(); index++ )
    {
      SecurityToken candidate = (SecurityToken)sharedTokens.elementAt( index );
      // The first token whose id matches wins. Later duplicates are ignored, and if nothing
      // matches the method returns null.
      if( URIAttribute.equals( candidate.getId() ) )
      {
        //found it
        token = candidate;
        break;
      }
    }

    return token;
  }

  /**
   * The signature must already have a referenced token (WSSSignatureProcessor.addTokens sets it
   * for signatures with a certificate). Otherwise getId is called on null.
   */
  public void addKeyInfo( XMLSignature toBeSig, Element signedInfo )
  {
    String ID = toBeSig.getReferencedToken().getId();

    Parent keyInfo = new Element( "ds", "KeyInfo", "http://www.w3.org/2000/09/xmldsig#" );
    // KeyInfo is appended as a child of whatever element is passed as signedInfo.
    signedInfo.addChild( keyInfo );

    Parent str = new Element( "wsse", "SecurityTokenReference", "http://schemas.xmlsoap.org/ws/2002/07/secext" );
    keyInfo.addChild( str );

    Element reference = new Element( "wsse", "Reference", "http://schemas.xmlsoap.org/ws/2002/07/secext" );
    reference.setAttribute( "URI", "#" + ID );

    str.addChild( reference );

  }
}
