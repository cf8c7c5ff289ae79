/*
 * Carries signature settings and results in protected fields that XMLSignatureProcessor, in the
 * same package, reads and writes directly.
 */
package electric.soap.security.signature.xml;

import electric.soap.security.tokens.SecurityToken;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * A signature over the elements its references select: made with the private key, and sent with
 * the token of the certificate. A verified signature holds the references of the elements it
 * covers, the signer's certificate and token.
 */
public class XMLSignature
{
	protected Vector references = new Vector();
	protected X509Certificate certificate;
	protected PrivateKey privateKey;
	/**
	 * When this is null, addSignature chooses RSA-SHA1 or DSA-SHA1 from the private key.
	 */
	protected String signatureMethod;
	protected SecurityToken referencedToken;

	public SecurityToken getReferencedToken()
	{
		return referencedToken;
	}
}
