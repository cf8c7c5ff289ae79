package electric.soap.security.tokens;

/**
 * A token sent as a wsse:BinarySecurityToken, such as an X.509 certificate.
 */
public abstract class BinarySecurityToken extends SecurityToken
{
}
