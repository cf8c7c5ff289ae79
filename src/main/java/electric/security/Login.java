package electric.security;

import electric.security.credentials.PasswordCredentials;

import java.util.Hashtable;

/**
 *
 * Maintains HTTP authentication information ( username/password ).  When the Glue Web
 * service client application has been issued an HTTP authentication challenge, it will
 * retrieve it authentication information through this class.  This allows security
 * credentials to be set in one place.  Basic Authentication and Digest Authentication
 * are the HTTP authentication schemes available
 *
 * @see PasswordCredentials
 *
 */
public class Login {
	/**
	 * One table for the whole JVM, so credentials set here apply to every client asking for that
	 * realm.
	 */
	private final static Hashtable realmToCredentials = new Hashtable();
	
	/**
	 * Returns the PasswordCredentials instance to apply when authentication the specified realm URL 
	 */
	public static PasswordCredentials getCredentials( String realm ) {
		// Returns null when no credentials were set for the realm.
		return (PasswordCredentials)realmToCredentials.get( realm );
	}
	
	/**
	 * Remember the HTTP authentication credentials for the specified realm URL
	 * @param realm the authentication realm url
	 * @param credentials the authentication credentials to use for the specified realm, or null to remove them
	 */
	public static synchronized void setCredentials( String realm, PasswordCredentials credentials ){
		// Hashtable rejects null values, so a null credential means removing the entry rather than
		// storing it.
		if ( credentials == null )
			realmToCredentials.remove( realm );
		else
			realmToCredentials.put( realm, credentials );
	}
	
	/**
	 * Remember the HTTP authentication credentials for the specified realm URL
	 * @param realm the authentication realm URL
	 * @param name the name of user who is being authenticated
	 * @param password the user's password
	 */
	public static void setCredentials( String realm, String name, String password ){
		// Builds a new credentials object each time, replacing any earlier one for the realm.
		setCredentials( realm, new PasswordCredentials(name, password) );
	}
}
