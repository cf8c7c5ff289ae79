/*
 * A plain holder of authentication header fields, all public and null until set;
 * DigestUtil.calculateDigest reads them.
 */
package electric.util.http;

/**
 * The fields of a WWW-Authenticate challenge or an Authorization header.
 */
public class AuthHeaderData
{
	public String authMethod;
	public String realmName;
	public String nonce;
	public String nc;
	public String cnonce;
	public String qop;
	public String opaque;
	public String uri;
	public String httpMethod;
	public String userName;
	public String response;
}
