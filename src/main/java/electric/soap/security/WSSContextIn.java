/*
 * Holds the inbound WS-Security setup: ordered lists of authenticators and guards, a by-name index
 * of authenticators, and a token factory. authenticate and authorize walk their lists in insertion
 * order and stop at the first refusal, so later entries are not consulted. With an empty list,
 * either check succeeds.
 */
package electric.soap.security;

import electric.soap.SOAPMessage;
import electric.soap.security.authenticators.IWSSAuthenticator;
import electric.soap.security.guards.IWSSGuard;
import electric.soap.security.tokens.SecurityTokenFactory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * How incoming messages are checked: every authenticator must accept the security tokens, then
 * every guard must authorize the message.
 */
public class WSSContextIn
{
	private Vector authenticators = new Vector();
	/**
	 * Only authenticators added with a name appear here. A repeated name replaces the earlier
	 * entry in this map, while both stay in the list.
	 */
	private Hashtable namedAuthenticators = new Hashtable();
	private Vector guards = new Vector();
	private SecurityTokenFactory tokenFactory = new SecurityTokenFactory();

	/**
	 * @param name the name guards refer to it by, or null
	 */
	public void addAuthenticator( IWSSAuthenticator authenticator, String name )
	{
		authenticators.addElement( authenticator );

		// A null name is skipped because Hashtable rejects null keys.
		if ( name != null )
			namedAuthenticators.put( name, authenticator );
	}

	public IWSSAuthenticator getAuthenticatorByName( String name )
	{
		// An unknown name gives null.
		return (IWSSAuthenticator)namedAuthenticators.get( name );
	}

	public Enumeration authenticators()
	{
		return authenticators.elements();
	}

	public void addGuard( IWSSGuard guard )
	{
		guards.addElement( guard );
	}

	public Enumeration guards()
	{
		return guards.elements();
	}

	public SecurityTokenFactory getTokenFactory()
	{
		return tokenFactory;
	}

	/**
	 * True if every authenticator accepts the tokens; they add the principals they authenticate.
	 */
	public boolean authenticate( SOAPMessage message, Vector tokens, Vector principals )
	{
		// The same principals vector goes to each authenticator, so later ones see the principals
		// earlier ones added.
		for ( int i = 0; i < authenticators.size(); i++ )
			if ( !((IWSSAuthenticator)authenticators.elementAt( i )).authenticate( message, tokens, principals ) )
				return false;

		return true;
	}

	/**
	 * True if every guard authorizes the message.
	 *
	 * @param signatures the signatures that were verified
	 * @param decryptions the encryptions that were decrypted
	 * @param principals the authenticated principals
	 */
	public boolean authorize( SOAPMessage message, Vector signatures, Vector decryptions, Vector principals )
	{
		// A fresh vector for each call is passed to every guard in turn, so each guard sees what
		// earlier guards put there. It is discarded afterwards.
		Vector authorized = new Vector();
		for ( int i = 0; i < guards.size(); i++ )
			if ( !((IWSSGuard)guards.elementAt( i )).authorize( message, signatures, decryptions, principals, authorized ) )
				return false;

		return true;
	}
}
