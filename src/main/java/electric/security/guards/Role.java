package electric.security.guards;

import electric.security.IGuard;
import electric.security.IRealm;

/**
 * A simple role based guard that provides role based access.
 * Typically created by a Realm based on user roles that it maintains.
 */

public class Role implements IGuard
{
    private String[] roles;


    /**
     * Leaves roles null; check then passes that null array to the realm as the allowed roles.
     */
    public Role()
    {
    }


    /**
     * Creates a role based guard against the given role.
     *
     * @param role  a role to guard against
     */

    public Role( String role )
    {
        roles = new String[]{ role };
    }


    /**
     * Creates a role based guard against the given roles.
     *
     * @param roles an array of roles to guard against
     */

    public Role( String[] roles )
    {
        // The caller's array is kept by reference, so later changes to it change what this guard
        // accepts.
        this.roles = roles;
    }


    /**
     * Whether one matching role is enough is up to the realm; a refusal is always a thrown
     * SecurityException.
     */
    public void check( IRealm realm, String user ) throws SecurityException
    {
        if ( ! realm.isUserInRole( user, roles ) )
            throw new SecurityException( user+" does not have appropriate role" );
    }
}
