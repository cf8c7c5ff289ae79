/*
 * Gives the namespace, prefix and algorithm URIs that XMLSignatureProcessor writes into signatures
 * and uses as lookup keys.
 */
package electric.soap.security.signature.xml;

/**
 * XML Signature namespace and the algorithms built in.
 */
public interface IXMLSignatureConstants
{
	String DS_NAMESPACE = "http://www.w3.org/2000/09/xmldsig#";
	String DS_PREFIX = "ds";

	String EXCLUSIVE_C14N = "http://www.w3.org/2001/10/xml-exc-c14n#";
	String SHA1 = DS_NAMESPACE + "sha1";
	String RSA_SHA1 = DS_NAMESPACE + "rsa-sha1";
	String DSA_SHA1 = DS_NAMESPACE + "dsa-sha1";
}
