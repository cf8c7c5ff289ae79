package electric.security;

import java.util.Hashtable;

/**
 * <p>Provides a registry of security realms by name, that is, instances of IRealm.
 * A user will be authenticated within a specific realm.  Represents a group of principals 
 * or user names in the case of a username/password authentication mechanism.  
 * This allows security credentials to be maintained in one place.</p>
 * 
 * the following demonstrates how to get a realm:
 * <ol><pre>
 * IRealm realm = Realms.getRealm( name );
 * 
 * Principal user = realm.getPrincipal( userName );
 * </pre></ol>
 *
 */
public class Realms {
	/**
	 * One shared table, so a realm registered anywhere is visible everywhere.
	 */
	private static  final Hashtable nameToRealm = new Hashtable();

	/**
	 * registers a security realm
	 *
	 * <ol><pre>
	 * 	BasicRealm basicRealm = new BasicRealm( name );
	 *	Realms.addRealm( basicRealm );
	 *</pre></ol>
	 *
	 * @param realm the realm to add
	 */
	public static void addRealm(IRealm realm){
		// A realm with an existing name replaces the earlier one, and a null name throws from
		// Hashtable.
		nameToRealm.put(realm.getName(), realm);
	}

	/**
	 * returns the realm object for the specified name
	 *
	 * @param name the realm name
	 * @return the realm for the specified name
	 */
	public static IRealm getRealm(String name){
		// Returns null for an unknown name, and a null name throws.
		return (IRealm)nameToRealm.get(name);
	}
}
