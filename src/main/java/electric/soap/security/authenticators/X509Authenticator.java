package electric.soap.security.authenticators;

import electric.glue.IGLUELoggingConstants;
import electric.soap.SOAPMessage;
import electric.soap.security.tokens.SecurityToken;
import electric.soap.security.tokens.X509v3SecurityToken;
import electric.util.log.Log;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.util.Vector;

/**
 * This class authenticates x509v3 certificates against a trusted keystore.
 */

public class X509Authenticator implements IWSSAuthenticator, IGLUELoggingConstants 
{
	private KeyStore trustStore;
	private boolean actAsGuard;
	private String trustStoreURL;

	public X509Authenticator( KeyStore trustStore )
	{
		this.trustStore = trustStore;
		// With no trust store, a guard denies every message.
		this.actAsGuard = true; 		//default to acting as a guard, no unclaimed access
		this.trustStoreURL = null;
	} 

	public X509Authenticator( KeyStore trustStore, String trustStoreURL )
	{
		this.trustStore = trustStore;
		this.actAsGuard = true; 		//default to acting as a guard, no unclaimed access
		this.trustStoreURL = trustStoreURL;
	} 

	/**
	 * trustStoreURL stays null here.
	 */
	public X509Authenticator( KeyStore trustStore, boolean actAsGuard )
	{
		this.trustStore = trustStore;
		this.actAsGuard = actAsGuard;
	} 

	public KeyStore getTrustStore()
	{
		return trustStore;
	}

	public void setTrustStore( KeyStore trustStore, String trustStoreURL )
	{
		this.trustStore = trustStore;
		this.trustStoreURL = trustStoreURL;
	}

	public String getTrustStoreURL()
	{
		return this.trustStoreURL;
	}

	/**
	 * Only X509 tokens are checked; others are skipped. One untrusted X509 token fails the whole
	 * message at once. subjectNames gets the subject of each trusted certificate in token order,
	 * and names added before a failure stay in the vector.
	 */
	public boolean authenticate( SOAPMessage msg, Vector securityTokens, Vector subjectNames )
	{
		int numAuthenticated =0;

		//no trust store configured -- if we are acting as a guard, deny access
		if ( trustStore == null )
			return !actAsGuard;

		// Reached only when a trust store is configured.
		for ( int i=0; i<securityTokens.size(); i++ )
		{
			SecurityToken token = (SecurityToken) securityTokens.elementAt( i );
			if ( token instanceof X509v3SecurityToken )
			{
				X509v3SecurityToken x509 = (X509v3SecurityToken) token;

				if ( isTrusted( x509 ) == null )
				{
					if ( Log.isLogging( SECURITY_DETAIL_EVENT ) )
						Log.log( SECURITY_DETAIL_EVENT, "x509 cert not in trust store, authorization failed" );

					return false; //this certificate is not trusted
				}

				// Recorded only after the certificate is found in the trust store.
				Principal subject = x509.getCertificate().getSubjectDN();
				subjectNames.addElement( subject );

				numAuthenticated++;
			}
		}

		//if we are guarding against unclaimed access, then we need to have at least one token authenticated
		if ( actAsGuard && numAuthenticated == 0 )
		{
			if ( Log.isLogging( SECURITY_DETAIL_EVENT ) )
				Log.log( SECURITY_DETAIL_EVENT, "no x509 tokens authenticated, authorization failed" );

			return false;
		}

		// Without the guard, a message with no X509 tokens passes.
		return true;
	}

	/**
	 * Checks to see if the specified certificate is in the trust store managed by the authenticator
	 *
	 * @return the cert alias, null otherwise
	 */
	protected String isTrusted( X509v3SecurityToken cert )
	{
		// The certificate counts as trusted only if some keystore entry holds this exact
		// certificate; a keystore error counts as untrusted.
		try
		{
			return trustStore.getCertificateAlias( cert.getCertificate() );
		}
		catch ( KeyStoreException ex )
		{
			if ( Log.isLogging( EXCEPTION_EVENT ) )
				Log.log( EXCEPTION_EVENT, "problem with keystore while verifying x509 certificate:", ex );

			return null;
		}
	}
}
