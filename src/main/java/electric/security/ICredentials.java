package electric.security;

/**
 * Credentials a client presents, checked against a realm.
 */
public interface ICredentials
{
	/**
	 * @return the name of the user these credentials are for
	 */
	String getUserName();

	/**
	 * @return true if the credentials are valid in the realm
	 */
	boolean authenticate( IRealm realm );
}
