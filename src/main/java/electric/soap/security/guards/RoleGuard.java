/*
 * Authorizes a SOAP request by checking each already-authenticated principal against one realm and
 * a fixed set of roles. Principals that pass are appended to the caller's authorizedPrincipals
 * vector. The overall result depends on allMustAuthorize: either every principal must pass, or at
 * least one must.
 */
package electric.soap.security.guards;

import electric.glue.IGLUELoggingConstants;
import electric.security.IRealm;
import electric.soap.SOAPMessage;
import electric.soap.security.RealmPrincipal;
import electric.util.log.Log;

import java.security.Principal;
import java.util.Vector;

public class RoleGuard implements IWSSGuard, IGLUELoggingConstants
{
    protected IRealm realm;
    protected String[] roles;
    protected boolean allMustAuthorize;
    
    public RoleGuard( IRealm realm, String role )
    {
        this( realm, new String[]{ role }, true );
    }

    public RoleGuard( IRealm realm, String[] roles )
    {
        this( realm, roles, true );
    }

    public RoleGuard( IRealm realm, String[] roles, boolean allMustAuthorize )
    {
        this.realm = realm;
        // The array is cloned, so later changes to the caller's array do not change which roles
        // this guard checks.
        this.roles = roles.clone();
        this.allMustAuthorize = allMustAuthorize;
    }

    public boolean authorize( SOAPMessage message, Vector signatures, Vector decryptions, Vector authenticatedPrincipals, Vector authorizedPrincipals )
    {
        int nAuthorized = 0;

        // With no principals the guard refuses outright, even in all-must mode where 0 == 0 would
        // otherwise count as success.
        if ( authenticatedPrincipals.size() == 0 )
        {
            return false;
        }

        for (int i=0;i<authenticatedPrincipals.size();i++)
        {
            Principal principal = (Principal)authenticatedPrincipals.elementAt( i );

            if ( authorizePrincipal( principal ) )
            {
                authorizedPrincipals.addElement( principal );
                nAuthorized++;
            }
        }
        
        boolean authorized = false;
        
        // With 3 principals of which 2 pass, all-must mode fails (2 != 3) and any mode succeeds (2
        // != 0). The 2 passing principals have already been added to authorizedPrincipals either
        // way.
        if ( allMustAuthorize ) 
        {
            if ( nAuthorized == authenticatedPrincipals.size() )
            {
                authorized = true;
            }
        }
        else if ( nAuthorized != 0 )
        {
            authorized = true;
        }

        if ( !authorized && Log.isLogging( SECURITY_EVENT ) )
        {
            Log.log( SECURITY_EVENT, "role authorization failed" );
        }

        return authorized;
    }

    private boolean authorizePrincipal( Principal principal )
    {
        if ( principal instanceof RealmPrincipal )
        {
            RealmPrincipal realmPrincipal = (RealmPrincipal)principal;
            IRealm principalRealm = realmPrincipal.getRealm();

            // This is a reference comparison, so a principal from a different realm instance is
            // rejected even if that realm holds the same user.
            if ( this.realm != principalRealm )
            {
                return false;
            }

            String userName = realmPrincipal.getName();
            if ( !realm.isUserInRole( userName, roles ) )
            {
                return false;
            }
        }

        // Principals that are not RealmPrincipal instances are never checked against roles and
        // always pass.
        return true;
    }
}
