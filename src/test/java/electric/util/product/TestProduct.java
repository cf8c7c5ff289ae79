package electric.util.product;

import electric.util.license.Enabler;
import electric.util.license.LicenseInfo;
import electric.xml.Element;

import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * Tests only: puts the platform in the state a valid licence gives, and takes it back out.
 */
public final class TestProduct
{
    /**
     * Sets what License and Enabler set after validation: the product class, a LicenseInfo with the
     * given constraints and the started state; then configures the product (as a server too) with
     * config, unless it is null.
     */
    public static IProductConfig startup( String productClass, Hashtable constraints, Element config, boolean asServer ) throws Throwable
    {
        IProductConfig productConfig = (IProductConfig) Class.forName( productClass ).getDeclaredConstructor().newInstance();
        LicenseInfo licenseInfo = new LicenseInfo( null, null );
        licenseInfo.setProductId( productConfig.getProductId() );
        licenseInfo.setConstraints( constraints );
        productConfig.getProductInfo().setLicenseInfo( licenseInfo );

        set( Product.class, "productConfig", productConfig );
        set( Product.class, "started", Boolean.TRUE );
        set( Enabler.class, "validated", Boolean.TRUE );

        if ( config != null )
        {
            Product.loadAppContext( config );
            productConfig.configure( config, productConfig );

            if ( asServer )
            {
                set( Product.class, "configuredAsServer", Boolean.TRUE );
                productConfig.configureAsServer( config, productConfig, null );
            }
        }

        return productConfig;
    }

    /**
     * Back to the state before any start-up.
     */
    public static void reset() throws Exception
    {
        set( Product.class, "productConfig", null );
        set( Product.class, "started", Boolean.FALSE );
        set( Product.class, "configuredAsServer", Boolean.FALSE );
        set( Enabler.class, "validated", Boolean.FALSE );
    }

    private static void set( Class type, String name, Object value ) throws Exception
    {
        Field field = type.getDeclaredField( name );
        field.setAccessible( true );
        field.set( null, value );
    }
}
