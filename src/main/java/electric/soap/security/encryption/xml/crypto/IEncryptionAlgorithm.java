/*
 * Lets EncryptionAlgorithms register any cipher that turns data and a raw key into bytes and back.
 */
package electric.soap.security.encryption.xml.crypto;

/**
 * An XML Encryption algorithm for the content of a CipherValue.
 */
public interface IEncryptionAlgorithm
{
	byte[] encrypt( byte[] data, byte[] key ) throws Exception;

	byte[] decrypt( byte[] cipherData, byte[] key ) throws Exception;
}
