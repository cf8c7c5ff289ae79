/*
 * Finds the license XML for one of several products, builds that product's configuration from it
 * and validates the activation code through Codec. getProductConfig tries "<product>-license.xml"
 * names in order, instantiates the product configuration class named in the first file that loads,
 * attaches a LicenseInfo carrying the decoded constraints, then enforces node locking and verifies
 * again. The static query methods read the license attached to the globally registered product
 * configuration.
 */
package electric.util.license;

import electric.util.classloader.ClassLoaders;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.util.product.IProductConfig;
import electric.util.product.Product;
import electric.util.product.ProductInfo;
import electric.util.resourceloader.ResourceLoaders;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class License implements ILoggingConstants, ILicenseConstants
{
	private static final String LICENSEFILE     = "-license";
	private static final String LICENSEFILE_EXT = ".xml";

	
	public static IProductConfig getProductConfig( String products[] ) throws LicensingException
	{
		IProductConfig productConfig = null;
				
		String licenseFiles[] = createLicenseFileList( products );
		
		for ( int i=0; i < licenseFiles.length; i++ )
		{
			String licenseFileName = licenseFiles[ i ];
			
			try
			{
				// A missing resource throws IOException, which is skipped silently so the next
				// product's file is tried.
				byte data[] = ResourceLoaders.loadResource( licenseFileName );
				
				Document doc = new Document( data );
				
				if ( Log.isLogging( LICENSE_EVENT ) )
				{
					Log.log( LICENSE_EVENT, licenseFileName+" has been successfully loaded and parsed" );
				}
				
				// The first file that loads and parses wins; later files are never read.
				productConfig = getProductConfig( doc.getRoot() );				
				break;
			}
			catch ( IOException e )
			{
			}
			catch ( ParseException e )
			{ 
			    if ( Log.isLogging( ERROR_EVENT ) )
			    {
					Log.log( ERROR_EVENT, "unable to parse "+licenseFileName, e );
			    }
			}
			catch ( LicensingException e )
			{
				// Rethrown so that an invalid license stops the search instead of falling through
				// to another product's file.
				throw e;
			}
			catch ( Exception e )
			{
			    e.printStackTrace();
			}
		}

		if ( productConfig == null )
		{
		    throw new LicensingException( "unable to find licensing information" );
		}

        // Node locking is checked against the host details stored during decoding, then the code
        // is validated once more through the configuration.
        enforceLicense( productConfig );
        verifyLicense( productConfig );        
        return productConfig;
	}
	

	private static void enforceLicense( IProductConfig productConfig ) throws LicensingException
	{
        ProductInfo productInfo = productConfig.getProductInfo();
        NodeLockVerifier.verify( productInfo, productInfo.getLicenseInfo().getNodeLockInfo() );
	}
	

	private static String[] createLicenseFileList( String products[] )
	{
		Vector licenseFiles = new Vector();
		
		for ( int i=0; i < products.length; i++ )
		{
			String productName  = products[ i ];
			
			String name = productName+LICENSEFILE;
			licenseFiles.addElement( name+LICENSEFILE_EXT );
		}

		String licenseFileList[] = new String[ licenseFiles.size() ];
		licenseFiles.copyInto( licenseFileList );
		return licenseFileList;
	}
    
    
    private static IProductConfig getProductConfig( Element rootElement ) throws Exception
    {
        String productName     = rootElement.getString( "product" );
        
        // The "product" element names a class that must have a public no-argument constructor and
        // implement IProductConfig.
        IProductConfig productConfig = (IProductConfig)ClassLoaders.loadClass( productName ).newInstance();
         
        String activationCode = rootElement.getString( "activationCode" );
        String userId = rootElement.getString( "userId" );
        
        LicenseInfo licenseInfo = new LicenseInfo( activationCode, userId );
        
        // This call already attaches licenseInfo to the product info, so setting the constraints
        // afterwards still reaches the attached object.
        Hashtable licenseConstraints = License.verifyLicense( licenseInfo, productConfig );
        // Write-once; a second call on the same LicenseInfo throws IllegalStateException.
        licenseInfo.setConstraints( licenseConstraints );
        
        return productConfig;
    }
    	
	
	public static Hashtable verifyLicense( IProductConfig productConfig ) throws LicensingException
	{
        // Re-decodes the license already attached and returns a new table without storing it,
        // since the stored constraints cannot be replaced.
        return verifyLicense( productConfig.getProductInfo().getLicenseInfo(), productConfig );
	}
	
	
	private static Hashtable verifyLicense( LicenseInfo licenseInfo, IProductConfig productConfig ) throws LicensingException
	{
	    int productId = productConfig.getProductId();
	    // The major version is one of the inputs to the connection-limit check, so a code decodes
	    // correctly only for the matching major version.
	    int productVersion = productConfig.getProductInfo().getMajorVersion();
	    
        Hashtable properties = checkLicenseConsistency( licenseInfo.getActivationCode(), licenseInfo.getUserId(),  productId, productVersion );
        licenseInfo.setProductId( productId );
        productConfig.getProductInfo().setLicenseInfo( licenseInfo );
        return properties;
	}
	
	
    private static Hashtable checkLicenseConsistency( String activationCode, String userId, int productId, int productVersion )
        throws LicensingException
    {
        Codec codec = new Codec();
        return codec.validate( activationCode, userId, productId, productVersion );
    }

    public static boolean isClientLicense()
    {
        // Requires a registered product configuration; before one exists this dereferences null.
        return Product.getProductConfig().getProductInfo().getLicenseInfo().isClientLicense();
    }

    
    public static boolean isNetworkLockedLicense()
    {
        Integer licenseType = (Integer)Product.getProductConfig().getProductInfo().getLicenseInfo().getProperty( "licenseKeyType" );                 
        if ( licenseType == null )
        {
            return false;
        }
        
        // False when the licenseKeyType entry is absent; true only for the value 0x100.
        return licenseType.intValue() == 0x100;
    }
}
