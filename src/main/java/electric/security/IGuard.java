/*
 * Interface for one access rule, checked with the realm and the user name it applies to.
 */
package electric.security;

/**
 * Guards a resource: check throws a SecurityException when the user may not use it.
 */
public interface IGuard
{
	void check( IRealm realm, String user ) throws SecurityException;
}
