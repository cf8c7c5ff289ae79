package electric.soap.security.authenticators;

import electric.soap.SOAPMessage;

import java.util.Vector;

/**
 * Checks the security tokens of an incoming message.
 */
public interface IWSSAuthenticator
{
	/**
	 * @param tokens the security tokens of the message
	 * @param principals gets the principals this authenticator authenticates
	 * @return false if the message is not authenticated
	 */
	boolean authenticate( SOAPMessage message, Vector tokens, Vector principals );
}
