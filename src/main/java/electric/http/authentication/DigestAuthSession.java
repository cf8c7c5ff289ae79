/*
 * Answers HTTP Digest challenges and keeps the state needed to answer later requests without a new
 * challenge. parseAuthHeader turns a WWW-Authenticate value into AuthHeaderData. authenticateRealm
 * adopts that data, resets the nonce count when the server nonce changes, creates a fresh client
 * nonce, advances the count, computes the digest through DigestUtil and sets the Authorization
 * header. preAuthenticate feeds the stored challenge back into authenticateRealm. The nonce count
 * and authData are shared across calls, and authenticateRealm is synchronized on the session.
 */
package electric.http.authentication;

import electric.glue.IGLUELoggingConstants;
import electric.http.OutboundHTTPRequest;
import electric.security.credentials.PasswordCredentials;
import electric.util.XURL;
import electric.util.http.AuthHeaderData;
import electric.util.http.DigestUtil;
import electric.util.http.IHTTPConstants;
import electric.util.log.Log;
import electric.util.string.Base64;
import electric.util.string.Strings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.StringTokenizer;

public class DigestAuthSession implements IAuthSession, IHTTPConstants, IGLUELoggingConstants{

    private static final SecureRandom RANDOM = new SecureRandom();

    private int nonceCount;
    private PasswordCredentials credentials;
    private AuthHeaderData authData = new AuthHeaderData();

    /**
     * generates a client nonce from the MD5 hash of random bytes
     */
    private String generateCNonce(){
        // Sixteen random bytes are hashed with MD5 and Base64-encoded; if MD5 is unavailable the
        // event is logged and null is returned, which then becomes the cnonce.
        byte[] seed = new byte[ 16 ];
        RANDOM.nextBytes( seed );
        try{
            MessageDigest md = MessageDigest.getInstance( "MD5" );
            return Base64.toBase64( md.digest( seed ) );
        } catch ( NoSuchAlgorithmException ex ){
            if ( Log.isLogging( SECURITY_EVENT ) ){
                Log.log( SECURITY_EVENT, "Digest generateNonce failed, no MD5" );
            }
            return ( null );
        }
    }

    private static String formatNonceCount( int count ){
        // Zero-padded to eight lowercase hex digits: 1 becomes "00000001" and 255 becomes
        // "000000ff".
        String ncStr = Integer.toHexString( count );
        while ( ncStr.length() < 8 ){
            ncStr = "0" + ncStr;
        }
        return ( ncStr );
    }

    private void incrementNonceCount(){
        nonceCount += 1;
        authData.nc = formatNonceCount( nonceCount );
    }

    private void zeroNonceCount(){
        nonceCount = 0;
        authData.nc = formatNonceCount( nonceCount );
    }

    private void setAuthData( AuthHeaderData newAd ){
        // The count is reset only when an earlier nonce exists and differs, so repeated challenges
        // with the same nonce keep counting upward.
        if ( authData.nonce != null && !authData.nonce.equals( newAd.nonce ) ){
            zeroNonceCount();
        }
        authData = newAd;
        authData.nc = formatNonceCount( nonceCount );
        // A new client nonce is generated on every call, including calls from preAuthenticate.
        authData.cnonce = generateCNonce();
    }

    public PasswordCredentials getCredentials(){
        return credentials;
    }

    public void setCredentials( PasswordCredentials credentials ){
        // Stores a new PasswordCredentials object built from the given user and password, so later
        // reassignment of the caller's fields does not affect this session; a null argument throws
        // NullPointerException.
        this.credentials = new PasswordCredentials(credentials.user, credentials.password);
    }

    private static String assembleAuthHeader( String user, String url, AuthHeaderData authData, String digest ){
        StringBuffer buff = new StringBuffer();
        buff.append( "username=\"" );
        buff.append( user );
        buff.append( "\", realm=\"" );
        buff.append( authData.realmName );
        buff.append( "\", nonce=\"" );
        buff.append( authData.nonce );
        buff.append( "\", uri=\"" );
        buff.append( url );

        //append qop, nonce count and client nonce when qop is "auth"
        if ( "auth".equals( authData.qop ) ){
            buff.append( "\", qop=\"" );
            buff.append( authData.qop );
            // The nc value is written without quotes, unlike the other fields.
            buff.append( "\", nc=" );
            buff.append( authData.nc );
            buff.append( ", cnonce=\"" );
            buff.append( authData.cnonce ); //client nonce
        }

        //append digest
        buff.append( "\", response=\"" );
        buff.append( digest );
        buff.append( '"' );

        //append opaque (if present)
        if ( authData.opaque != null ){
            buff.append( ", opaque=\"" );
            buff.append( authData.opaque );
            buff.append( '"' );
        }
        return ( buff.toString() );
    }

    public AuthHeaderData parseAuthHeader( String headerValue ){
        AuthHeaderData ad = new AuthHeaderData();
        // Drops the scheme word before the first space. A value with no space makes indexOf return
        // -1, and substring then throws.
        headerValue = headerValue.substring( headerValue.indexOf( " " ) );
        StringTokenizer list = new StringTokenizer( headerValue, "," );
        while ( list.hasMoreElements() )
            parseHeaderElement( list, ad );
        return ( ad );
    }

    private void parseHeaderElement( StringTokenizer list, AuthHeaderData ad ){
        String element = list.nextToken();
        // Rejoins a quoted value that was split at an inner comma. For example,
        // qop="auth,auth-int" splits into qop="auth and auth-int"; the first piece holds a single
        // quote, so the pieces are joined back together.
        while ( element.indexOf( '"' ) >= 0 && element.indexOf( '"' ) == element.lastIndexOf( '"' ) && list.hasMoreTokens() )
            element = element + "," + list.nextToken();
        int eqIndex = element.indexOf( "=" );
        String attrib = element.substring( 0, eqIndex );
        attrib = attrib.trim();
        String value = Strings.stripQuotes( element.substring( eqIndex + 1 ) );
        // Attributes other than qop, realm, nonce and opaque, such as algorithm, are ignored.
        if ( "qop".equals( attrib ) )
            ad.qop = value;
        else if ( "realm".equals( attrib ) )
            ad.realmName = value;
        else if ( "nonce".equals( attrib ) )
            ad.nonce = value;
        else if ( "opaque".equals( attrib ) )
            ad.opaque = value;
        
    }

    synchronized public boolean authenticateRealm( XURL url, OutboundHTTPRequest request, AuthHeaderData ad )
    throws SecurityException{

        if ( ad.realmName == null )
            throw ( new SecurityException( "no realm in WWW-Authenticate header " ) );
        if ( credentials == null ) 
            throw ( new SecurityException( "no credentials for realm " + ad.realmName ) );

        setAuthData( ad );

        //set uri of the request
        authData.uri = request.getRequestURI();

        //get http method for digest method
        authData.httpMethod = request.getMethod();

        // Only an exact "auth" is kept, so the joined value "auth,auth-int" leaves qop null and
        // leaves nc and cnonce out of the header.
        if ( ad.qop != null && ad.qop.equals( "auth" ) )
                authData.qop = "auth";
        else
            authData.qop = null;

        //advance the nonce count
        incrementNonceCount();

        //calculate the digest
        String digest= calcDigest( );

        //assemble and add the authorization header
        String authHeader = assembleAuthHeader( credentials.user, request.getRequestURI(), authData, digest );
        request.setHeader( "Authorization", "Digest " + authHeader );

        return ( true );
    }

    /**
     * @return the digest to place into the authorization header
     * @exception SecurityException if the digest algorithm is not available
     */
    private String calcDigest() throws SecurityException{

        try{
            // The user name is copied into authData because DigestUtil receives only authData and
            // the password.
            authData.userName = credentials.user;
            return ( DigestUtil.calculateDigest( authData, credentials.password ) );
        }catch ( java.security.NoSuchAlgorithmException ex ){
            throw ( new SecurityException( "digest algorithm not found " ) );
        }
    }

    public void preAuthenticate( XURL url, OutboundHTTPRequest request ){
        // Works only after a challenge has stored a realm and nonce. Reusing the same nonce keeps
        // the count, so the next request sends nc "00000002".
        if ( credentials != null && authData.realmName != null && authData.nonce != null )
            authenticateRealm( url, request, authData );
    }
}
