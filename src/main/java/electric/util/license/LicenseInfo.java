/*
 * Holds the activation code and user id read from a license file, the product id set during
 * verification, and the constraint table decoded by Codec. The constraints can be set only once,
 * and all typed accessors read through getProperty, which returns null until they are set.
 */
package electric.util.license;

import java.util.Hashtable;

public class LicenseInfo implements ILicenseConstants
{
    private String activationCode;
    private String userId;
    private int productId;
    private Hashtable constraints;

    
    public LicenseInfo( String activationCode, String userId )
    {
        this.activationCode = activationCode;
        this.userId = userId;
    }

    
    /**
     * Copies only the code and user id; the product id and constraints start unset.
     */
    LicenseInfo( LicenseInfo licenseInfo )
    {
        this( licenseInfo.activationCode, licenseInfo.userId );
    }
    
    
    public void setActivationCode( String activationCode )
    {
        this.activationCode   = activationCode;
    }

    
    public String getActivationCode()
    {
        return activationCode;
    }


    public void setUserId( String userId )
    {
        this.userId = userId;
    }


    public String getUserId()
    {
        return userId;
    }


    public void setProductId( int productId )
    {
        this.productId = productId;
    }


    public int getProductId()
    {
        return productId;
    }


    public void setConstraints( Hashtable constraints )
    {
        // Guards against replacing constraints that other code already reads.
        if ( this.constraints != null )
        {
            throw new IllegalStateException( "cannot override license constraints" );
        }
        
        this.constraints = constraints;
    }
    
    
    public Object getProperty( String key )
    {
        if ( constraints == null )
        {
            return null;
        }
        
        return constraints.get( key );
    }
    
    
    public boolean isClientLicense()
    {
        Boolean clientLicense = (Boolean)getProperty( "clientLicense" );
        // Defaults to false when constraints are unset or have no client entry.
        return clientLicense == null ? false : clientLicense.booleanValue();
    }
    
    
    public Hashtable getNodeLockInfo()
    {
        // Null for licenses that are not node-locked, because Codec adds this entry only when
        // node-lock data is present.
        return (Hashtable)getProperty( "nodeLockInfo" );
    }
}
