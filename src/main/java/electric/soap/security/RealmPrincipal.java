/*
 * A Principal pairing a user name with the realm that authenticated it, both fixed at construction
 * and returned as given.
 */
package electric.soap.security;

import electric.security.IRealm;

import java.security.Principal;

/**
 * A user authenticated in a realm.
 */
public class RealmPrincipal implements Principal
{
	private IRealm realm;
	private String name;

	public RealmPrincipal( IRealm realm, String name )
	{
		this.realm = realm;
		this.name = name;
	}

	public IRealm getRealm()
	{
		return realm;
	}

	public String getName()
	{
		return name;
	}
}
