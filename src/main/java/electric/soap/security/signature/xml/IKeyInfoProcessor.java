package electric.soap.security.signature.xml;

import electric.soap.security.tokens.SecurityToken;
import electric.xml.Element;

import java.util.Vector;

/**
 * Writes and reads the ds:KeyInfo of a signature.
 */
public interface IKeyInfoProcessor
{
	/**
	 * The token among tokens that the KeyInfo refers to, or null.
	 */
	SecurityToken findToken( Vector tokens, Element keyInfo, Element message );

	/**
	 * Adds a KeyInfo that refers to the referenced token of the signature to the Signature element.
	 */
	void addKeyInfo( XMLSignature signature, Element signatureElement );
}
