/*
 * Lets XMLSignatureProcessor register any algorithm that signs bytes with a private key and checks
 * them with a public key.
 */
package electric.soap.security.signature.xml;

import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * An XML Signature algorithm for the SignatureValue.
 */
public interface ISignatureAlgorithm
{
	byte[] sign( byte[] data, PrivateKey key ) throws Exception;

	boolean verify( byte[] data, byte[] signature, PublicKey key ) throws Exception;
}
