/*
 * Service descriptor initializer that turns WS-Security extensibility elements into authenticators
 * and guards. The elements are wssAuthenticate, wssSignature, wssEncryption and wssGuard, and each
 * result is registered on the inbound side of a WSSContext. That WSSContext lives in the
 * descriptor context under "wssContext" and is created on first use. create processes
 * authenticators first, so signature guards that name an authenticator can find it. X509
 * authenticators are deduplicated by trust store URL. Configuration errors throw
 * SOAPSecurityException and abort initialization, while a failing user-defined authenticator is
 * only logged.
 */
package electric.soap.security.initializer;

import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.security.IRealm;
import electric.security.Realms;
import electric.service.descriptor.IInitializer;
import electric.service.descriptor.ServiceDescriptor;
import electric.soap.security.IWSSConfigConstants;
import electric.soap.security.IWSSConstants;
import electric.soap.security.IWSSContextConstants;
import electric.soap.security.SOAPSecurityException;
import electric.soap.security.WSSContext;
import electric.soap.security.authenticators.IWSSAuthenticator;
import electric.soap.security.authenticators.UsernameTokenAuthenticator;
import electric.soap.security.authenticators.X509Authenticator;
import electric.soap.security.encryption.WSSEncryption;
import electric.soap.security.guards.EncryptionGuard;
import electric.soap.security.guards.IWSSGuard;
import electric.soap.security.guards.RoleGuard;
import electric.soap.security.guards.SignatureGuard;
import electric.soap.security.signature.WSSSignature;
import electric.soap.security.signature.xml.ElementReference;
import electric.soap.security.util.KeyStoreUtil;
import electric.util.Context;
import electric.util.log.Log;
import electric.util.reflect.Creator;
import electric.xml.Element;
import electric.xml.Elements;

import java.security.KeyStore;
import java.util.Enumeration;

public final class Security implements IInitializer, IGLUELoggingConstants, IGLUEContextConstants, IWSSConstants, IWSSContextConstants, IWSSConfigConstants
{
	public void create( ServiceDescriptor descriptor, ClassLoader loader ) throws Throwable
    {
        // Authenticators must come before signature guards, because createSignatureGuard rejects
        // references to authenticator names that are not yet registered.
        createAuthenticators( descriptor );

        createSignatureGuards( descriptor );

        createEncryptionGuards( descriptor );

        createUserGuards( descriptor );
    }

    private void createAuthenticators( ServiceDescriptor descriptor ) throws Throwable
    {
        Element[] authElements = descriptor.getExtensibilityElements( "wssAuthenticate" );

        for (int i=0;i<authElements.length;i++)
        {
            // The element type is chosen by content: a realm child selects a username
            // authenticator, otherwise a trustStore child selects X509, otherwise a user-defined
            // class is tried. An element with both realm and trustStore gets only the username
            // authenticator.
            if ( !createUsernameAuthenticator( descriptor, authElements[ i ] ) &&
                 !createX509Authenticator( descriptor, authElements[ i ] ) )
            {
                // could not create built-in authenticator - try to create user-defined one
                createUserDefinedAuthenticator( descriptor, authElements[ i ] );
            }
        }
    }

    /**
     * Any failure, including a ClassCastException when the created object is not an
     * IWSSAuthenticator, is logged and reported as false. The caller ignores the result, so a bad
     * entry is skipped.
     */
    private boolean createUserDefinedAuthenticator( ServiceDescriptor descriptor, Element authenticateElem ) throws Throwable
    {
        try 
        {
            String name = authenticateElem.getString( "name" );
            
            IWSSAuthenticator authenticator = (IWSSAuthenticator)Creator.newInstance( authenticateElem, null );
            getWSSContext( descriptor.getContext() ).in.addAuthenticator( authenticator, name );
            
            return true;
        }
        catch ( Throwable t )
        {
            if ( Log.isLogging( STARTUP_EVENT ) )
            {
                Log.log( STARTUP_EVENT, new StringBuffer().append( "could not create user-defined authenticator " ).append( authenticateElem ).toString(), t );
            }

            return false;
        }
    }
    
    private boolean createX509Authenticator( ServiceDescriptor descriptor, Element authenticateElem ) throws Throwable
    {
        String name = authenticateElem.getString( "name" );
        
        // With no trustStore text this is not an X509 element, and false lets the caller try the
        // next kind.
        if ( authenticateElem.getTrimTextString( "trustStore" ) == null )
        {
            return false;
        }
            
        String trustStoreURL = authenticateElem.getString( "trustStore" );
        if ( trustStoreURL == null )
        {  
            trustStoreURL = Context.getSystemProperty( "javax.net.ssl.trustStore" );
        }
        
        // A missing password falls back to the standard javax.net.ssl.trustStorePassword system
        // property.
        String password = authenticateElem.getString( "trustStorePassword" );
        if ( password == null )
        {
            password = Context.getSystemProperty( "javax.net.ssl.trustStorePassword" );
        }
        
        // Without an explicit name, the authenticator is registered under its trust store URL.
        if( name == null )
        {
            name = trustStoreURL;
        }             
        
        KeyStore trustStore = KeyStoreUtil.loadKeyStoreResource( trustStoreURL, password, null );
        
        // If an X509 authenticator for this URL already exists, no second one is added and the
        // name computed here is not used.
        addAuthenticatorIfNeeded( getWSSContext( descriptor.getContext() ), trustStore, trustStoreURL, name );

        return true;
    }

    private boolean createUsernameAuthenticator( ServiceDescriptor descriptor, Element authenticateElem ) throws Throwable
    {
        String name = authenticateElem.getString( "name" );
        // The realm child is what makes this a username element; without it the method returns
        // false and adds nothing.
        String realmName = authenticateElem.getTrimTextString( "realm" );
        if ( realmName == null )
        {
            return false;
        }
            
        WSSContext context = getWSSContext( descriptor.getContext() );
        
        IRealm realm = Realms.getRealm( realmName );
        if ( realm == null )
        {
            // An unknown realm is a configuration error that stops the whole create, unlike a
            // failing user-defined authenticator.
            throw new SOAPSecurityException( "security service configuration, realm not found:" + realmName );
        }
        
        // create a role guard for the listed roles of the realm
        Elements roleElements = authenticateElem.getElements( "role" );
        if ( roleElements.size() > 0 )
        {
            // The guard is built with the two-argument RoleGuard constructor, so every
            // authenticated principal must hold one of the listed roles.
            addRoles( context, realm, roleElements );
        }

        if ( name == null )
        {
            name = realmName;
        }
        
        context.in.addAuthenticator( new UsernameTokenAuthenticator( realm ), name );
        return true;
    }
    
    private void addRoles( WSSContext context, IRealm realm, Elements roleElements )
    {
        if ( roleElements != null )
        {
            // The array is sized from size() while the loop runs on hasMoreElements. Each role
            // text is trimmed, so " admin " becomes "admin".
            String[] roles = new String[ roleElements.size() ];
            
            for (int i=0;roleElements.hasMoreElements();i++)
            {
                roles[ i ] = roleElements.next().getString().trim();
            }
            
            context.in.addGuard( new RoleGuard( realm, roles ) );
        }
    }

    private void createSignatureGuards( ServiceDescriptor descriptor ) throws Throwable
    {
        Element[] guardElements = descriptor.getExtensibilityElements( "wssSignature" );
        
        for (int i=0;i<guardElements.length;i++)
        {
            createSignatureGuard( descriptor, guardElements[ i ] );
        }
    }

    /**
     * A signature guard needs either its own trust store, which registers an X509 authenticator
     * unless one exists for that URL, or the name of an authenticator that is already registered.
     * Either way a SignatureGuard covering the listed references is added.
     */
    public void createSignatureGuard( ServiceDescriptor descriptor, Element signatureElem ) throws Throwable
    {
        String name = signatureElem.getString( "name" );
        String trustStoreURL = signatureElem.getString( "trustStore" );
        
        WSSContext context = getWSSContext( descriptor.getContext() );
        
        if ( trustStoreURL != null )
        {
            // Unlike createX509Authenticator, there is no system property fallback for the
            // password here.
            String password = signatureElem.getString( "trustStorePassword" );
            
            KeyStore trustStore = KeyStoreUtil.loadKeyStoreResource( trustStoreURL, password, null );
            if ( name == null )
            {
                name = trustStoreURL;
            }
            
            addAuthenticatorIfNeeded( context, trustStore, trustStoreURL, name );
        }
        else
        {
            // may need to use authenticator defined elsewhere
            String authenticatorName = signatureElem.getString( "authenticator" );
            if ( authenticatorName == null )
            {
                // Having neither a trust store nor an authenticator name is rejected rather than
                // left as a guard that no authenticator can satisfy.
                throw new SOAPSecurityException( "signature guard must have truststore or authenticator" );
            }
            else if ( context.in.getAuthenticatorByName( authenticatorName ) == null )
            {
                throw new SOAPSecurityException( "guard references unknown authenticator: " + authenticatorName );
            }
        }
        
        WSSSignature signature = new WSSSignature();
        addReferences( signature, signatureElem );
        
        context.in.addGuard( new SignatureGuard( signature ) );
    }

    private void addAuthenticatorIfNeeded( WSSContext context, KeyStore trustStore, String trustStoreURL, String name )
    {
        // The scan stops at the first X509 authenticator whose trust store URL matches. For
        // example, a wssAuthenticate and a wssSignature with the same trustStore share one
        // authenticator registered under the first element's name.
        Enumeration enumeration = context.in.authenticators();
        for ( ; enumeration.hasMoreElements(); )
        {
            IWSSAuthenticator authenticator = (IWSSAuthenticator)enumeration.nextElement();
            if ( authenticator instanceof X509Authenticator )
            {
                X509Authenticator x509 = (X509Authenticator)authenticator;
                if ( x509.getTrustStoreURL().equals( trustStoreURL ) )
                {
                    return;
                }
            } 
        }
           
        context.in.addAuthenticator( new X509Authenticator( trustStore, trustStoreURL ), name );
    }

    private void addReferences( WSSSignature signature, Element signatureElem )
    {
        Elements references = signatureElem.getElements( "reference" );
        for ( ;references.hasMoreElements(); )
        {
            // Reference names are used as given, without the trimming applied to role names.
            String elementName = references.next().getString();
            signature.addReference( new ElementReference( elementName ) );
        }
    }
    
    /**
     * The check-then-add is synchronized on this initializer. Concurrent calls through the same
     * instance therefore create only one WSSContext per context.
     */
    private synchronized WSSContext getWSSContext( Context context )
    {
        WSSContext wssContext = (WSSContext)context.getProperty( "wssContext" );
        if ( wssContext == null )
        {        
            wssContext = new WSSContext();
            context.addProperty( "wssContext", wssContext );            
        }
        
        return wssContext;
    }

    private void createEncryptionGuards( ServiceDescriptor descriptor ) throws Throwable
    {
        Element[] guardElements = descriptor.getExtensibilityElements( "wssEncryption" );
        // With no encryption elements, the method returns without creating a WSSContext.
        if ( guardElements.length == 0)
        {
            return;
        }

        WSSContext wssContext = getWSSContext( descriptor.getContext() );

        for (int i=0;i<guardElements.length;i++)
        {
            createEncryptionGuard( wssContext, guardElements[ i ] );
        }
    }
        
    private void createEncryptionGuard( WSSContext wssContext, Element encryptionElem ) throws SOAPSecurityException
    {
        WSSEncryption encryption = new WSSEncryption();
        String elementName = encryptionElem.getString( "reference" );
        encryption.setReference( new ElementReference( elementName ) );
        
        // The secretKey child and its realm are both required, and the realm must resolve. Each
        // missing piece throws and aborts initialization.
        Element secretKeyElem = encryptionElem.getElement( "secretKey" );
        if ( secretKeyElem == null )
        {
            throw new SOAPSecurityException( "service descriptor, encryption, secret key required" );
        }    
        
        String realmName = secretKeyElem.getString( "realm" );
        if ( realmName == null )
        {
            throw new SOAPSecurityException( "service descriptor, encryption secret key, realm required" );
        }    

        IRealm realm = Realms.getRealm( realmName );
        if ( realm == null )
        {
            throw new SOAPSecurityException( "service descriptor, realm not found: " + realmName );
        }
        
        encryption.setRealm( realm );
        
        wssContext.in.addGuard( new EncryptionGuard( encryption ) );
    }

    private void createUserGuards( ServiceDescriptor descriptor ) throws Throwable
    {
        Element[] guardElements = descriptor.getExtensibilityElements( "wssGuard" );
        for (int i=0;i<guardElements.length;i++)
        {
            createUserGuard( descriptor, guardElements[ i ] );
        }
    }

    /**
     * Unlike a user-defined authenticator, a guard that cannot be created is logged and then
     * rethrown, so initialization fails.
     */
    private void createUserGuard( ServiceDescriptor descriptor, Element guardElem ) throws Throwable
    {
        try
        {
            IWSSGuard guard = (IWSSGuard)Creator.newInstance( guardElem, null );
            getWSSContext( descriptor.getContext() ).in.addGuard( guard );
        }
        catch ( Throwable t )
        {
            if ( Log.isLogging( STARTUP_EVENT ) )
            {
                Log.log( STARTUP_EVENT, new StringBuffer().append( "could not create user-defined authenticator " ).append( guardElem ).toString(), t );
            }

            throw t;
        }
    }
}
