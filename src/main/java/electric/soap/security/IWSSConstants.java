/*
 * Shared string constants for WS-Security: namespace URIs paired with their usual prefixes, header
 * element and attribute names, and prefixed password type values.
 */
package electric.soap.security;

public interface IWSSConstants
{
	String	WSU_NAMESPACE = "http://schemas.xmlsoap.org/ws/2002/07/utility";
	String   WSU_PREFIX = "wsu";

	String	WSSE_NAMESPACE = "http://schemas.xmlsoap.org/ws/2002/07/secext";
	String   WSSE_PREFIX = "wsse";

	String	SECURITY = "Security";
	String	SECURITY_TOKEN_REFERENCE = "SecurityTokenReference";

	String	URI_ATTRIBUTE ="URI";
	String	X509_ENCODING_TYPE = "EncodingType";

	String   PASSWORD_TEXT = "wsse:PasswordText";
	String   PASSWORD_DIGEST = "wsse:PasswordDigest";
}
