package electric.util.product;

import electric.util.license.ILicenseConstants;
import electric.util.license.LicenseInfo;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;

import java.util.Hashtable;

/**
    Miscellaneous information about the product.
*/
public final class ProductInfo implements ILoggingConstants, ILicenseConstants
{


    /**
        A no-argument constructor.
    */
    public ProductInfo()
    {
    }    

    /**
        Constructs a ProductInfo instance with the given name of the product
        and its major, minor, and patch versions.
    */
    public ProductInfo(String name, int major, int minor, int patch)
    {
        // The three-argument constructor leaves name null.
        this(major, minor, patch);
        
        this.name = name; 
    }
    
    /**
        Constructs a ProductInfo instance with the given major, minor, and patch versions.
    */ 
    public ProductInfo(int major, int minor, int patch)
    {
        majorVersion = major;
        minorVersion = minor;
        patchVersion = patch;
    }

    public String getName()
    {
        return name;
    }

    public int getMajorVersion()
    {
        return majorVersion;
    }

    public int getMinorVersion()
    {
        return minorVersion;
    }

    public int getPatchVersion()
    {
        return patchVersion;
    }

    public String getVersion()
    {
        // The patch part is omitted unless positive: 2.1.0 gives "2.1", 2.1.3 gives "2.1.3".
        return new StringBuffer().append( majorVersion ).append( "." ).append( minorVersion ).append( ( patchVersion > 0 ? new StringBuffer().append( "." ).append( patchVersion ).toString() : "" ) ).toString();
    }

    public void setLicenseInfo(LicenseInfo licenseInfo)
    {
        this.licenseInfo = licenseInfo;
    }

    public LicenseInfo getLicenseInfo()
    {
        return licenseInfo;
    }


    public void setProperty(String name, Object value)
    {
        if (properties == null)
        {
            // Created on first write, so a ProductInfo without properties holds no table;
            // Hashtable rejects null names and values.
            properties = new Hashtable();
        }
        
        properties.put(name, value);
    }

    public Object getProperty(String name)
    {
        if (properties == null)
        {
            return null;
        }
        
        return properties.get(name);
    }

    public String getDescription()
    {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append(getShortDescription());

        buffer.append(' ').append(COPYRIGHT);

        String desc = getLicenseLimitationsDescription();
        
        // Limitations go on their own line, only when there are any.
        if (desc.length() > 0)
        {
            buffer.append("\n").append(desc);
        }

        return buffer.toString();
    }

    /**
        Returns a non-verbose description of the product and version; it does not list the license
        restrictions.
    */
    public String getShortDescription()
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append(name).append(' ');

        buffer.append(majorVersion).append('.').append(minorVersion);
        
        if (patchVersion > 0)
        {
            buffer.append('.').append(patchVersion);
        }

        return buffer.toString();
    }                                    

    /**
        Compares the values of this ProductInfo instance with the given parameter.
        Returns true if all fields of the parameter that have a value match those of this instance.
    */
    public boolean verify(ProductInfo productInfo)
    {
        boolean verified;

        // Fields of the argument act as wildcards when the name is null or a number is -1, and
        // names compare ignoring case. For example, (null, 2, -1, -1) matches any 2.x. The
        // no-argument constructor leaves the numbers at 0, which are not wildcards.
        String name = productInfo.getName();
        int major = productInfo.getMajorVersion();
        int minor = productInfo.getMinorVersion();
        int patch = productInfo.getPatchVersion();
        
        verified = (
            (name == null || (name != null && name.equalsIgnoreCase( getName() ))) &&  
            (major == -1 || major == getMajorVersion()) &&
            (minor == -1 || minor == getMinorVersion()) &&
            (patch == -1 || patch == getPatchVersion())
        );
            
        if (!verified)
        {
            if (Log.isLogging(COMMENT_EVENT))
            {
                Log.log( COMMENT_EVENT, "product information from the configuration file doesn't match" );
                Log.log( COMMENT_EVENT, "make sure to upgrade config.xml to the version of the file from the distribution" );
            }
        }
        
        return verified;
    }


    /**
        Returns 0 or more lines of license restrictions - the expiry date and the connection limit
    */
    public String getLicenseLimitationsDescription()
    {
        // License info must be set and hold an Integer connectionLimit, where -1 means no limit.
        // With an expiry date and a limit of 5, two lines result.
        StringBuffer buffer = new StringBuffer();

        // expirationDate is a string
        String expirationDate = (String) getLicenseInfo().getProperty("expirationDate");

        Integer maxConnections = (Integer) getLicenseInfo().getProperty("connectionLimit");

        // Display expiration date message first.
        if (expirationDate != null)
        {
            buffer.append("evaluation expires on ");
            buffer.append(expirationDate);

            // Check to see if there is a connection limit.
            // If so, newline.            
            if( maxConnections.intValue() != -1 )
            {
                buffer.append("\n");
            }
        }

        if( maxConnections.intValue() != -1 )
        {        
            buffer.append("product is limited to ");
            buffer.append(maxConnections.intValue());
            buffer.append(" concurrent connections");
        }

        return buffer.toString();
    }

    private static final String COPYRIGHT = "(c) 2001-2003 Example Software";

    private String name;
    private int majorVersion;
    private int minorVersion;
    private int patchVersion;

    private LicenseInfo licenseInfo;
    private Hashtable properties;
}
