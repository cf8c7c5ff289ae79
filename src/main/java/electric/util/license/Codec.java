/*
 * Validates an activation code for a user and product and turns it into a table of license
 * constraints: expiration date, connection limit, client flag, optional feature timeout and, for
 * node-locked codes, decrypted host details. validate cuts the raw code into a header and a
 * constraint section, and getLicenseConstraints hands that section to getEncodedData,
 * validateExpiration, getConnectionLimit and getRuntimeTimeout in turn. Every field is located by
 * offsets built from hexadecimal length prefixes, so all parsing rests on getLength and
 * getRemainder reading the same positions. Failures surface as LicensingException with code 0 for
 * a bad or mismatched code and 1 for an expired one.
 */
package electric.util.license;

import electric.util.crypto.DESEncoding;
import electric.util.holder.java.lang.StringOut;
import electric.util.product.ProductInfo;
import electric.util.string.Base64;
import electric.util.string.Strings;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;

public final class Codec implements ILicenseConstants
{
    /**
     * Shared by all instances; DateFormat is not thread-safe, so concurrent calls to
     * validateExpiration share one formatter.
     */
    private static final DateFormat dateFormat = DateFormat.getDateInstance( DateFormat.SHORT );
		
	
    public Hashtable validate( String activationCode, String userId, int productId, int productVersion )
        throws LicensingException
    {
        char data[] = activationCode.toCharArray();
	    // The last three characters give, in hex, how many leading characters precede the
	    // constraint section; e.g. a code ending in "00A" makes the section start at index 10 and
	    // stop before those three characters.
	    int byteLength = getLength( data, data.length-3 );
		String activationData = new String( data, byteLength, data.length-3-byteLength );
		// Dashes are only grouping characters, and every later offset counts positions with them
		// removed.
		activationData = Strings.stripChar( activationData, '-' );
		Hashtable licenseConstraints = getLicenseConstraints( activationData, userId, productId, productVersion );

		// The first three characters are a hex length of encrypted node-lock data; "000" marks a
		// license that is not node-locked.
		byteLength = getLength( data, 0 );
		if ( byteLength != 0 )
		{
		    // node-locked license
		    int encryptedDataLength = byteLength;
		    // The encrypted Base64 text always starts at index 16, after the header fields.
		    String encryptedData = new String( data, 16, encryptedDataLength );
		
		    String nodeLockText;
		    try
		    {
                // The key text is taken from index 3 and includes its own three-character length
                // prefix, hence the +3.
                String seedHint = new String( data, 3, getLength( data, 3 )+3 );
		        DESEncoding desEncoding = new DESEncoding( seedHint.getBytes("UTF8") );
		        nodeLockText = new String( desEncoding.decrypt( Base64.fromBase64( encryptedData ) ), "UTF8").trim();
			}
			catch ( UnsupportedEncodingException e )
			{
			    throw new LicensingException( "unable to perform byte conversion "+e.toString() );
			}
			
			// Only node-locked codes get this entry, so LicenseInfo.getNodeLockInfo returns null
			// for the others.
			licenseConstraints.put( "nodeLockInfo", getNodeLockInfo( nodeLockText ) );
		}
			
	    return licenseConstraints;
	}


	//
	// fields are read backwards from the end of the text, lengths come from the 3-digit hex header
	//
	private Hashtable getNodeLockInfo( String nodeLockText )
	{
        Hashtable properties = new Hashtable();
		char cp[] = nodeLockText.toCharArray();
		int i = cp.length;
		// Five three-digit hex lengths at offsets 0, 3, 6, 9 and 12 size the CPU count, IP
		// address, version, host name and OS fields.
		int vl = getLength( cp, 0 );
		int iplen = getLength( cp, 3 );
		int verlen = getLength( cp, 6 );
		int hostlen = getLength( cp, 9 );
		int Os_Len = getLength( cp, 12 );

		int tint1 = i - vl;
		// E.g. for a 40-character text with a CPU-count length of 2, characters 38 and 39 are
		// parsed as a decimal count and the one-digit license type sits at index 37.
		int cpuCount = Integer.parseInt( new String( cp, tint1, vl ) );
        properties.put( "cpuCount", new Integer( cpuCount ) );
        
		tint1--;
		int licenseType = Integer.parseInt( new String( cp, tint1, 1 ) );
        properties.put( "licenseType", new Integer( licenseType ) );
		
		// Get IP address
		tint1 -= iplen;
		properties.put( "ipAddress", new String( cp, tint1, iplen ) );

		// Get version
		tint1 -= verlen;
		properties.put( "version", new String( cp, tint1, verlen ) );

		// Get Hostname
		tint1 -= hostlen;
		properties.put( "hostName", new String( cp, tint1, hostlen ) );

		// Get OS
		tint1 -= Os_Len;
		properties.put( "os", new String( cp, tint1, Os_Len ) );
		
		return properties;
	}
	
	
	
	private Hashtable getLicenseConstraints( String activationData, String userId, int productId, int productVersion )
	{
	    StringOut expirationDate = new StringOut();
	    StringOut licenseeName = new StringOut();
	    int constraintBuffSize = getEncodedData( activationData, expirationDate, licenseeName );

	    // The licensee name decoded from the code must match the configured user id, ignoring
	    // case.
	    if ( !licenseeName.value.equalsIgnoreCase( userId ) )
	    {
	        throw new LicensingException( 0 );
	    }

	    // Throws once the date has passed; a null result means the license never expires, and then
	    // no expirationDate entry is stored.
	    expirationDate.value = validateExpiration( expirationDate.value );	        


	    Integer connectionLimit = new Integer( getConnectionLimit( activationData, constraintBuffSize, productId, productVersion ) );
	    
	    Hashtable licenseConstraints = new Hashtable();
	    
	    if ( expirationDate.value != null )
	    {
	        licenseConstraints.put( "expirationDate", expirationDate.value );	    
	    }
        
        licenseConstraints.put( "connectionLimit", connectionLimit);
        // The third character of the constraint section marks a client license when it is 'J' or
        // '8'.
        licenseConstraints.put( "clientLicense", new Boolean( activationData.charAt( 2 ) == 'J' || activationData.charAt( 2 ) == '8' ) );
	    
	    int featureTimeout  = getRuntimeTimeout( activationData, constraintBuffSize );
	    // A timeout of zero or less is left out of the table.
	    if ( featureTimeout > 0 )
	    {
            licenseConstraints.put( "featureTimeout", new Integer( featureTimeout ) );	        
	    }
	    
	    return licenseConstraints;
	}
	
	

    private int getEncodedData( String activationCode, StringOut expirationDate, StringOut userName ) 
        throws LicensingException
    {
		char data[] = activationCode.toCharArray();
		StringBuffer expirationDateBuff = new StringBuffer();
		StringBuffer userNameBuff = new StringBuffer();
		int i=0;		
		
	    try 
		{
		    // get the length of the constraint
		    String block = new String( data, i, 2 );
		    // The first two hex characters give N, the number of interleaved character pairs.
		    int constraintBuffSize = Integer.parseInt( block, 16 );
		    i+=2;

    		// see if userName or expirationDate is encoded
		    boolean usernameInConstraintBuff = (data[i] - '8' >=0) && (data[i] - '8' <=1);
		    i++;

		    // split the interleaved expiration date and user name characters
		    for (int j=i+(constraintBuffSize*2); i < j; i+=2)
			{
				expirationDateBuff.append( data[ i ] );
				userNameBuff.append( data[ (i + 1) ] );			
			}
			
            String remainder = getRemainder( activationCode, constraintBuffSize*2 );

    		if (usernameInConstraintBuff)
    		{
    			userNameBuff.append( remainder );
    		}
    		else
    		{
    			expirationDateBuff.append( remainder );
    		}

		    expirationDate.value = expirationDateBuff.toString();
		    userName.value = userNameBuff.toString();
		    // Returns 2N, which the other parsers use as the base offset for the fields that
		    // follow.
		    return constraintBuffSize*2;
		}
		catch ( Exception e ) 
		{
			// Any parse or index failure is reported as an invalid code rather than as the raw
			// exception.
			throw new LicensingException( 0 );
		}	
	}



    private String getRemainder( String activationCode, int index )
    {
	    char data[] = activationCode.toCharArray();

	    // get the Signature
	    String block = new String( data, index+3, 1 );
	    
	    // One hex digit at index+3 gives the remainder length S (0 to 15), and the S characters
	    // from index+4 are returned.
	    int Signature_Length = Integer.parseInt( block, 16 );
	    block = new String( data, index+4, Signature_Length );
		
    	return block;
    }

	private String validateExpiration( String expirationDate ) throws LicensingException
	{
		long timeStamp;

		// check if expiration occurred
		Long L2 = Long.valueOf( expirationDate, 16 );
		timeStamp = L2.longValue();
		
		long currentTime = System.currentTimeMillis();
		if ( timeStamp < currentTime && timeStamp != 1007186400000L )
		{
			throw new LicensingException( 1 );
		}
		else if ( timeStamp == 1007186400000L )
		{
			// marker value for a license that never expires
			return null;
		}
		else 
		{
		    Date date = new Date( timeStamp );
		    return dateFormat.format( date );
		}
	}
	
	
	
	private int getConnectionLimit( String activationCode, int constraintBuffSize, int productId, int productVersion )
		throws LicensingException
	{
		char data[] = activationCode.toCharArray();

		int limit = 0;
		int  major = productVersion;
        int Signature_Length= getRemainder( activationCode, constraintBuffSize ).length();        
	    // Sums each character shifted right by the product id and left by the major version, over
	    // every index from the end of the remainder back to 0, so the divisor depends on product,
	    // version and code content.
	    for (int i = constraintBuffSize+3+Signature_Length; i >= 0; i--)
		{
			limit = limit + (data[i] >> productId << major);
		}

        // Two hex digits after the remainder give the length T of the key field that follows.
        String block = new String( data, constraintBuffSize+4+Signature_Length, 2 );
	    int lictype_len = Integer.parseInt( block, 16 );
        block = new String( data, constraintBuffSize+6+Signature_Length, lictype_len );
	    int distinguished_key_item = Integer.parseInt( block, 16 );
	    // The key must be an exact multiple of the sum; e.g. sum 500 and key 5000 give 10
	    // connections, while key 500 gives -1.
	    if ((distinguished_key_item % (limit)) != 0)
	        {
		    throw new LicensingException( 0 ); 
	        }

	    if (distinguished_key_item == limit)   
		{   
		    // unlimited connections
		    return -1;
	    }				  			     	
	    else 									
	    {									
    		return distinguished_key_item / limit;
	    }
		
	}
	
	
    private int getRuntimeTimeout( String activationCode, int constraintBuffSize )
    {
        char data[] = activationCode.toCharArray();
	    int Signature_Length= getRemainder( activationCode, constraintBuffSize ).length();        
        
	    // The timeout field starts right after the key field and runs to the end of the section,
	    // parsed as hex.
	    int startOfLastField = constraintBuffSize+6+Signature_Length+Integer.parseInt( new String( data, constraintBuffSize+4+Signature_Length, 2 ), 16 );
        
	    return Integer.parseInt( new String( data, startOfLastField, data.length-startOfLastField ), 16 );
    }
	

    public void printProperties( ProductInfo productInfo )
    {
        {
            String expiration = (String)productInfo.getLicenseInfo().getProperty( "expirationDate" );
            System.out.println( "\texpiration date  : "+(expiration == null ? "none" : expiration ) );
        }

        {
            Integer connectionLimit = (Integer)productInfo.getLicenseInfo().getProperty( "connectionLimit" );                    
            // -1 is the unlimited marker produced by getConnectionLimit.
            System.out.println( "\tconnection limit : "+(connectionLimit.intValue() == -1 ? "unlimited" : connectionLimit.intValue()+" connections" ) );
        }
    }

    
    private int getLength( char data[], int offset )
    {
        String block = new String( data, offset, 3 );
        // Three hex digits, so a length is at most 4095.
        return Integer.parseInt( block, 16 );
    }
}
