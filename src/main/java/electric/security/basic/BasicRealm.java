package electric.security.basic;

import electric.security.ICredentials;
import electric.security.IRealm;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>Provides a basic implementation of a security realm.  Represents a group of
 * principals or user names in the case of a username/password authentication mechanism.
 *
 * The following demonstrates how to add a user to the realm with the specified key:
 *
 * <ol><pre>
 * 	BasicRealm realm = new BasicRealm( realmKey );
 *	Realms.addRealm( realm );
 * 	realm.addPrincipal( userName, password );
 *</pre></ol>
 *
 */
public class BasicRealm implements IRealm {
	private String         name;
	private Hashtable      nameToPrincipal = new Hashtable();
	private Hashtable      nameToPassword = new Hashtable();
	private Hashtable      nameToRoles = new Hashtable();
	
	/**
	 * constructs a new BasicRealm
	 */
	public BasicRealm( String name )
	{
		this.name     = name;
	}

	public String getName() {
		return name;
	}
	
	public Enumeration getPrincipals() {
		return nameToPrincipal.elements();
	}
	
	public Principal getPrincipal(String name) {
		return (Principal) nameToPrincipal.get( name );
	}

	public void addPrincipal( Principal principal ) {
		// The principal is keyed by its own name, replacing any principal with that name.
		nameToPrincipal.put( principal.getName(), principal );
	}

	/**
	 * adds ( or updates ) a user with a new password and roles
	 * @param user the user name
	 * @param password the user's password
	 * @param roles roles for the user
	 */
	public BasicPrincipal addPrincipal( String user, String password, String[] roles ) {
		// Stores the principal and password first, so null roles throw only after the user and
		// password are already stored.
		BasicPrincipal principal = addPrincipal( user, password );
		setRoles( user, roles );
		return principal;
	}
	
	/**
	 * adds ( or updates ) a user with a new password
	 * @param user the user name
	 * @param password the user's password
	 */
	public BasicPrincipal addPrincipal( String user, String password ) {
		// Always a new BasicPrincipal, replacing even a principal added through
		// addPrincipal(Principal).
		BasicPrincipal principal = new BasicPrincipal(user);
		addPrincipal( principal );
		setPassword( user, password );
		return principal;
	}
	
	/**
	 * adds ( or updates ) a user with new roles
	 * @param user the user name
	 * @param roles the user's roles
	 */
	public void setRoles( String user, String[] roles ) {
		// Stores a copy, so later changes to the caller's array do not change the realm. Roles
		// must not be null.
		nameToRoles.put( user, roles.clone() );
	}
			
	public String[] getRoles( String user ) {
		return (String[]) nameToRoles.get( user );
	}
	
	public boolean isUserInRole( String user, String[] roleNames ) {
		String[] roles = getRoles( user );
		if ( roles == null )
			return false;
		for ( int i=0; i<roles.length; i++ ) {
			for ( int j=0; j<roleNames.length; j++ ) {
				// Role names match exactly and are case-sensitive, and roleNames must not be null.
				if ( roles[i].equals(roleNames[j]) )
					return true;
			}
		}
		return false;
	}
	
	/**
	 * sets the password of a user
	 * @param name the user name
	 * @param password the user's password
	 */
	public void setPassword( String name, String password ) {
		// Hashtable rejects nulls, so both name and password must be set.
		nameToPassword.put( name, password );
	}
	
	public String getPassword(String name) {
		return (String) nameToPassword.get( name );
	}
	
	public boolean authenticate( ICredentials credentials )
         throws SecurityException {
		if ( credentials != null )
			return credentials.authenticate( this );
		return false;
	}
}
