/*
 * JAASRealm checks password credentials through a JAAS LoginContext whose configuration entry is
 * the realm name, then keeps the resulting Subject and a matching Principal per user name.
 * authenticate passes PasswordCredentials to authenticateBasic, which reuses any Subject cached
 * for the user and answers the login modules' callbacks with the user name, the password and the
 * prompt responses registered through addCallback. getRoles and isUserInRole later read the cached
 * Subject and treat principals of the configured principal class as role names. So roles exist
 * only after a successful authentication and a setPrincipalClass call. Constructors need enable to
 * have succeeded first and a security manager to be installed.
 */
package electric.security.jaas;

import electric.glue.IGLUELoggingConstants;
import electric.security.ICredentials;
import electric.security.IRealm;
import electric.security.basic.BasicPrincipal;
import electric.security.credentials.PasswordCredentials;
import electric.util.array.ArrayUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.license.Enabler;
import electric.util.log.Log;
import electric.util.path.Paths;
import electric.util.product.Product;

import java.io.IOException;
import java.security.Principal;
import java.util.HashMap;
import java.util.Iterator;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;

/**
 * An impl of a JAAS realm.
 */

public class JAASRealm implements IRealm, IGLUELoggingConstants
{
    /**
     * Static, so one switch covers all realms; only the constructors act on it, so realms already
     * built keep working after disable.
     */
    private static boolean enabled = false;  // JAASRealm is only available for the GLUE Professional
    /**
     * Once disable clears this, enable throws, so the feature cannot be switched back on while
     * this class stays loaded.
     */
    private static boolean allowEnable = true;

    static
    {
        Product.startup();
    }

    private String realmName;
    private HashMap nameToPrincipal = new HashMap();
    /**
     * Holds the Subject from each user's last successful login; it is also handed back to the next
     * login for that user.
     */
    private HashMap nameToSubject = new HashMap();
    private HashMap promptsToResponses = new HashMap();
    /**
     * While null, getRoles returns an empty array, so isUserInRole is false for every user.
     */
    private Class principalClass;


    public JAASRealm( String realmName )
    {
        this.realmName = realmName;
        
        // The enabled check comes before the security manager check, so a disabled realm fails
        // with IllegalStateException even without a security manager.
        if ( !enabled )
            throw new IllegalStateException( "JAAS is available for GLUE Professional only" );

        if ( System.getSecurityManager() == null )
            throw new SecurityException( "Cannot create JAAS realm without a Java2 Security Manager in place" );
    }


    public JAASRealm( String realmName, String loginConfig )
    {
        this.realmName = realmName;
        
        if ( !enabled )
            throw new IllegalStateException( "JAAS is available for GLUE Professional only" );

        if ( System.getSecurityManager() == null )
            throw new SecurityException( "Cannot create JAAS realm without a Java2 Security Manager in place" );

        try
        {
            // A JVM-wide system property, so every LoginContext created afterwards in the process
            // reads this configuration, not just this realm's.
            System.setProperty( "java.security.auth.login.config", Paths.normalizePath( loginConfig ) );
        }
        catch( SecurityException e )
        {
            if ( Log.isLogging( SECURITY_EVENT ) )
                Log.log( SECURITY_EVENT, "JAAS Realm cannot be created.  No permission to access the property \"java.security.auth.login.config\"" );

            // Rethrown after logging, so the constructor fails and no realm is returned.
            throw e;
        }
    }


    public JAASRealm( String realmName, String loginConfig, String principalClassName ) throws ClassNotFoundException
    {
        // Delegating first means the enabled and security manager checks run before the class is
        // loaded; ClassNotFoundException reaches the caller.
        this( realmName, loginConfig );
        setPrincipalClass( ClassLoaders.loadClass( principalClassName ) );
    }


    public String getName()
    {
        return realmName;
    }


    public Principal getPrincipal( String userName )
    {
        synchronized( nameToPrincipal )
        {
            return (Principal) nameToPrincipal.get( userName );
        }
    }


    public String getPassword( String userName )
    {
        // passwords are not exposed by the JAAS realm
        return null;
    }


    public String[] getRoles( String userName )
    {
        String[] roles = new String[0];

        Subject subject;
        synchronized( nameToSubject )
        {
            subject = (Subject) nameToSubject.get( userName );
        }
        if ( subject != null && principalClass != null )
        {
            for( Iterator i=subject.getPrincipals( principalClass ).iterator(); i.hasNext(); )
            {
                Principal principal = (Principal) i.next();
                // Names are appended in iteration order, e.g. principals named "admin" then "user"
                // give {"admin", "user"}.
                roles = (String[]) ArrayUtil.addElement( roles, principal.getName() );
            }

            return roles;
        }

        return roles;
    }


    public boolean isUserInRole( String userName, String[] allowedRoles )
    {
        String[] roles = getRoles( userName );

        // True on the first overlap: roles {"user"} against allowed {"admin", "user"} matches at
        // j=1; an empty array on either side gives false.
        for( int i=0; i<roles.length; i++ )
        {
            for( int j=0; j<allowedRoles.length; j++ )
            {
                if ( roles[i].equals( allowedRoles[j] ) )
                    return true;
            }
        }

        return false;
    }


    /**
     * Keys are exact prompt strings; the same map object is handed to each login's handler, so
     * later additions apply to later logins.
     */
    public void addCallback( String prompt, String response )
    {
        // a convenience for JAAS text input call backs from the JAAS modules
        promptsToResponses.put( prompt, response );
    }


    public void setPrincipalClass( Class principalClass )
    {
        this.principalClass = principalClass;
    }

    
    public boolean authenticate( ICredentials credentials ) throws SecurityException
    {
        // Null credentials fail quietly with false, while any other credentials type throws
        // instead.
        if ( credentials != null )
        {
            if ( credentials instanceof PasswordCredentials )
                return authenticateBasic( (PasswordCredentials) credentials );

            throw new SecurityException( "JAASRealm requires PasswordCredentials" );
        }
        else
            return false;
    }


    public boolean authenticateBasic( PasswordCredentials credentials )
    {
        try
        {
            String userName = credentials.getUserName();

            Subject subject;
            synchronized( nameToSubject )
            {
                subject = (Subject) nameToSubject.get( userName );
            }
            if ( subject == null )
                subject = new Subject();
            
            CredentialsCallbackHandler handler = new CredentialsCallbackHandler( userName, credentials.password );
            // Replaces the handler's own empty map with the realm's map, so TextInputCallbacks can
            // be answered.
            handler.promptsToTextInput = promptsToResponses;
            // getName() returns realmName, which selects the entry in the JAAS login
            // configuration.
            LoginContext loginContext = new LoginContext( getName(), subject, handler );
            // Throws LoginException on failure, which the catch below turns into false; nothing is
            // cached in that case.
            loginContext.login();
            
            // The Subject is cached only after login succeeds, so getRoles sees only authenticated
            // users.
            synchronized( nameToSubject )
            {
                nameToSubject.put( userName, subject );
            }
            
            // The first principal whose name equals the user name is stored; if none matches, a
            // BasicPrincipal is stored, so success always leaves a principal.
            for( Iterator i=subject.getPrincipals().iterator(); i.hasNext(); )
            {
                Principal principal = (Principal) i.next();
                if ( principal.getName().equals( userName ) )
                {
                    synchronized( nameToPrincipal )
                    {
                        nameToPrincipal.put( userName, principal );
                    }
                    return true;
                }
            }

            // no matching principal found, so make a basic principal out of the name
            synchronized( nameToPrincipal )
            {
                nameToPrincipal.put( userName, new BasicPrincipal( userName ) );
            }
            return true;
        }

        // catches: LoginException, SecurityException
        catch( Exception e )
        {
            // Every exception, from a failed login or from a missing configuration, is logged and
            // reported only as false.
            if ( Log.isLogging( SECURITY_EVENT ) )
                Log.log( SECURITY_EVENT, e );

            return false;
        }
    }


    public static void enable()
    {
        if ( enabled )
            return;

        if ( !allowEnable )
            throw new IllegalStateException( "JAAS cannot be enabled once it is disabled" );
        
        // Takes whatever Enabler.enable returns; a false result leaves the flag off, and a later
        // call tries again.
        enabled = Enabler.enable();
    }


    public static boolean isEnabled()
    {
        return enabled;
    }


    public static void disable()
    {
        enabled = false;
        allowEnable = false;
        Log.log( WARNING_EVENT, "JAAS integration feature disabled" );
    }
    

    /**
     * An inner class, so it can use the outer class's logging constants; one is created for each
     * login attempt.
     */
    class CredentialsCallbackHandler implements CallbackHandler
    {
        private String user;
        private String password;
        private HashMap promptsToTextInput  = new HashMap();

        public CredentialsCallbackHandler( String user, String password )
        {
            this.user = user;
            this.password = password;
        }


        /**
         * Callbacks are answered in array order; any unrecognised type throws
         * UnsupportedCallbackException, which makes the login fail.
         */
        public void handle( Callback[] callbacks ) throws IOException, UnsupportedCallbackException
        {
            for ( int i = 0; i < callbacks.length; i++ )
            {
                Callback callback = callbacks[i];
                if ( callback instanceof NameCallback )
                {
                    if ( Log.isLogging( SECURITY_DEBUG_EVENT ) )
                        Log.log( SECURITY_DEBUG_EVENT, ((NameCallback) callbacks[ i ]).getPrompt() );
                    
                    ((NameCallback) callbacks[ i ]).setName(user);  
                }
                else if ( callback instanceof PasswordCallback )
                {
                    if ( Log.isLogging( SECURITY_DEBUG_EVENT ) )
                        Log.log( SECURITY_DEBUG_EVENT, ((PasswordCallback) callbacks[ i ]).getPrompt() );
                    
                    ((PasswordCallback) callbacks[ i ]).setPassword(password.toCharArray());
                }
                else if ( callback instanceof TextOutputCallback )
                {
                    // Output messages are only logged; nothing is sent back to the login module.
                    if ( Log.isLogging( SECURITY_DEBUG_EVENT ) )
                        Log.log( SECURITY_DEBUG_EVENT, ((TextOutputCallback) callbacks[ i ]).getMessage() );
                }
                else if ( callback instanceof TextInputCallback )
                {
                    String prompt = ((TextInputCallback) callback).getPrompt();
                    if ( Log.isLogging( SECURITY_DEBUG_EVENT ) )
                        Log.log( SECURITY_DEBUG_EVENT, "TextInputCallback with the prompt: {" + prompt + "}");
                  
                    // A prompt with no registered response throws below: if only "Domain:" was
                    // added, a callback prompting "Realm:" fails the login.
                    String text = (String) promptsToTextInput.get( prompt );
                    if ( text == null )
                    {
                        // there was no mapped text input for this prompt
                        throw new UnsupportedCallbackException( callback );
                    }
                    
                    ((TextInputCallback) callbacks[ i ]).setText( text );
                } 
                else
                    throw new UnsupportedCallbackException(callbacks[i]);
            }
        }
    }
}
