package electric.soap.security.guards;

import electric.soap.SOAPMessage;

import java.util.Vector;

/**
 * Decides whether an incoming message that passed authentication may be served.
 */
public interface IWSSGuard
{
	/**
	 * @param signatures the verified signatures (WSSSignature)
	 * @param decryptions the decrypted encryptions (WSSEncryption)
	 * @param authenticatedPrincipals the principals the authenticators accepted
	 * @param authorizedPrincipals gets the principals this guard authorizes
	 * @return false to refuse the message
	 */
	boolean authorize( SOAPMessage message, Vector signatures, Vector decryptions, Vector authenticatedPrincipals, Vector authorizedPrincipals );
}
