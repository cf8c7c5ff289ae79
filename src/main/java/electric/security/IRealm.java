/*
 * Interface for a user store that looks up principals, passwords and roles by user name and checks
 * presented credentials.
 */
package electric.security;

import java.security.Principal;

/**
 * A named group of principals with passwords and roles.
 */
public interface IRealm
{
	String getName();

	Principal getPrincipal( String name );

	String getPassword( String name );

	String[] getRoles( String user );

	boolean isUserInRole( String user, String[] roleNames );

	boolean authenticate( ICredentials credentials ) throws SecurityException;
}
