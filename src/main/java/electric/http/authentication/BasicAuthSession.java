/*
 * Builds HTTP Basic authorization headers from stored password credentials. parseAuthHeader pulls
 * the scheme and realm out of a challenge header, authenticateRealm records that realm and sets
 * the Authorization header on the request, and preAuthenticate sets the same header before any
 * challenge arrives whenever credentials are present.
 */
package electric.http.authentication;

import electric.http.OutboundHTTPRequest;
import electric.security.credentials.PasswordCredentials;
import electric.util.XURL;
import electric.util.http.AuthHeaderData;
import electric.util.http.IHTTPConstants;
import electric.util.string.Base64;

import java.util.StringTokenizer;

public class BasicAuthSession implements IAuthSession, IHTTPConstants{

    private PasswordCredentials credentials;
    private String realmName;

    public PasswordCredentials getCredentials(){
        return credentials;
    }

    public void setCredentials( PasswordCredentials credentials ){
        this.credentials = credentials;
    }

    private void addBasicAuthHeader( OutboundHTTPRequest request, PasswordCredentials credentials ){
        // The leading empty string forces string concatenation; user "bob" and password "pw" give
        // "bob:pw", which is encoded with the platform default charset and then Base64-encoded.
        String userPass = "" + credentials.user + ":" + credentials.password;
        String authString = Base64.toBase64( userPass.getBytes() );
        request.setHeader( "Authorization", "Basic " + authString );
    }

    public AuthHeaderData parseAuthHeader( String headerValue ){
        AuthHeaderData ad = new AuthHeaderData();
        // Splitting on both space and '=' turns Basic realm="Sales" into "Basic", "realm" and
        // "\"Sales\"", so the third token carries the quoted realm.
        StringTokenizer tkn = new StringTokenizer( headerValue, " =" );
        ad.authMethod = tkn.nextToken();
        String realmPhrase = tkn.nextToken();
        realmPhrase = tkn.nextToken();
        realmPhrase = realmPhrase.trim();
        // The first and last characters are cut off, which assumes the realm is wrapped in quotes:
        // "\"Sales\"" becomes Sales.
        ad.realmName = realmPhrase.substring( 1, realmPhrase.length() - 1 );
        return ( ad );

    }

    public boolean authenticateRealm( XURL url, OutboundHTTPRequest request, AuthHeaderData ad )
            throws SecurityException{
        // Without credentials the challenge cannot be answered, so the request fails with a
        // SecurityException.
        if ( credentials == null ){
            throw new SecurityException( "no credentials for realm " + ad.realmName );
        } else{
            realmName = ad.realmName;
            addBasicAuthHeader( request, credentials );
            return ( false );
        }

    }

    public void preAuthenticate( XURL url, OutboundHTTPRequest request ){
        if ( credentials!= null )
            addBasicAuthHeader( request, credentials );
    }

}
