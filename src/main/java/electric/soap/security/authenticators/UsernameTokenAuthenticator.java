/*
 * Authenticates the username tokens among a message's security tokens against one realm.
 * authenticate skips every other token type and passes each username token to isValid, which
 * either gives a text password to the realm or recomputes a password digest from the realm's
 * stored password; each token that passes adds one RealmPrincipal.
 */
package electric.soap.security.authenticators;

import electric.glue.IGLUELoggingConstants;
import electric.security.IRealm;
import electric.security.credentials.PasswordCredentials;
import electric.soap.SOAPMessage;
import electric.soap.security.IWSSConstants;
import electric.soap.security.RealmPrincipal;
import electric.soap.security.tokens.UsernameToken;
import electric.util.log.Log;

import java.util.Vector;

/**
 * Authenticates username tokens against a realm. A text password is checked by the realm; a
 * digest is compared with the digest of the realm's password over the token's nonce and
 * creation time. The message needs at least one username token, and every one must pass.
 */
public class UsernameTokenAuthenticator implements IWSSAuthenticator, IWSSConstants, IGLUELoggingConstants
{
	private IRealm realm;

	public UsernameTokenAuthenticator( IRealm realm )
	{
		this.realm = realm;
	}

	public boolean authenticate( SOAPMessage message, Vector tokens, Vector principals )
	{
		// Counts the username tokens that passed, so a message with only other token types, or no
		// tokens at all, ends with zero and is refused. Example: one X.509 token and one valid
		// username token give one principal and true.
		int authenticated = 0;
		for ( int i = 0; i < tokens.size(); i++ )
		{
			if ( !(tokens.elementAt( i ) instanceof UsernameToken) )
				continue;

			UsernameToken token = (UsernameToken)tokens.elementAt( i );
			if ( !isValid( token ) )
			{
				if ( Log.isLogging( SECURITY_DETAIL_EVENT ) )
					Log.log( SECURITY_DETAIL_EVENT, "username token not authenticated: " + token.getUsername() );

				// The first failing token ends the call, and later tokens are not checked.
				return false;
			}

			principals.addElement( new RealmPrincipal( realm, token.getUsername() ) );
			authenticated++;
		}

		return authenticated > 0;
	}

	private boolean isValid( UsernameToken token )
	{
		// Any type other than the digest type, including a null type, is checked as a text
		// password.
		if ( !PASSWORD_DIGEST.equals( token.getPasswordType() ) )
			return realm.authenticate( new PasswordCredentials( token.getUsername(), token.getPassword() ) );

		String digest = UsernameToken.digestPassword( realm.getPassword( token.getUsername() ), token.getNonce(), token.getCreated() );
		return digest != null && digest.equals( token.getDigestedPassword() );
	}
}
