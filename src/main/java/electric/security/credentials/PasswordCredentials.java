/*
 * Holds a user name and password in public fields and authenticates by comparing the password with
 * the one the realm stores for that user.
 */
package electric.security.credentials;

import electric.security.ICredentials;
import electric.security.IRealm;

/**
 * A user name and password, as sent with Basic authentication.
 */
public class PasswordCredentials implements ICredentials
{
	public String user;
	public String password;

	public PasswordCredentials( String user, String password )
	{
		this.user = user;
		this.password = password;
	}

	public String getUserName()
	{
		return user;
	}

	/**
	 * True when the realm holds the same password for the user.
	 */
	public boolean authenticate( IRealm realm )
	{
		String expected = realm.getPassword( user );
		// A user unknown to the realm has no stored password, so authentication fails; a null
		// password here also fails.
		return expected != null && expected.equals( password );
	}
}
