/*
 * Names the XML Encryption namespace and builds each block cipher URI by appending a fragment to
 * it; these URIs are the lookup keys.
 */
package electric.soap.security.encryption.xml;

/**
 * XML Encryption namespace and the block cipher algorithms built in.
 */
public interface IXMLEncryptionConstants
{
	String XENC_NAMESPACE = "http://www.w3.org/2001/04/xmlenc#";

	String TRIPLEDES_CBC = XENC_NAMESPACE + "tripledes-cbc";
	String AES128_CBC = XENC_NAMESPACE + "aes128-cbc";
	String AES192_CBC = XENC_NAMESPACE + "aes192-cbc";
	String AES256_CBC = XENC_NAMESPACE + "aes256-cbc";
}
