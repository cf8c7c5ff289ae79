/*
 * Checks HTTP Digest credentials by looking up the user's stored password in the realm,
 * recomputing the digest from the header data, and comparing it with the client's response.
 */
package electric.security.credentials;

import electric.glue.IGLUELoggingConstants;
import electric.security.ICredentials;
import electric.security.IRealm;
import electric.util.http.AuthHeaderData;
import electric.util.http.DigestUtil;
import electric.util.log.Log;

import java.security.NoSuchAlgorithmException;

 public class DigestCredentials implements ICredentials, IGLUELoggingConstants
	{
	public AuthHeaderData authData;

	public DigestCredentials(AuthHeaderData authData){
		this.authData = authData;
	}
	
	public String getUserName(){
		return authData.userName;
	}
	
	public boolean authenticate( IRealm realm ) {
	    String password = realm.getPassword(authData.userName);
	    // An unknown user or a header without a response fails at once, without computing a
	    // digest.
	    if ((password != null) && (authData.response != null))
	      {
		      try
		      {
		        String localResponse = DigestUtil.calculateDigest(authData, password);
		        return authData.response.equals(localResponse);
		      }
		      catch (NoSuchAlgorithmException ex)
		      {
		        // Without MD5 no digest can be computed, so the attempt is logged and counted as
		        // failed.
		        if (Log.isLogging(SECURITY_EVENT)) {
		          Log.log(SECURITY_EVENT, "DigestUtil needs MD5:", ex);
		        }
		        return false;
		      }
	      }
	    return false;
  	}
 }
