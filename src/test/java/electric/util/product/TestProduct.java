package electric.util.product;

import electric.server.http.ServletServer;
import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.util.license.Enabler;
import electric.util.license.LicenseInfo;
import electric.webserver.WebServer;
import electric.webserver.WebServers;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;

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
     * Starts the standard product with /glue-default-config.xml.
     */
    public static IProductConfig startup( boolean asServer ) throws Throwable
    {
        return startup( "electric.glue.config.GLUEStd", new Hashtable(), getDefaultConfig(), asServer );
    }

    public static Element getDefaultConfig() throws ParseException
    {
        return new Document( TestProduct.class.getResourceAsStream( "/glue-default-config.xml" ) ).getRoot();
    }

    /**
     * Starts a web server on a free port with a SOAP servlet server at /glue/services.
     */
    public static WebServer startServices() throws Exception
    {
        WebServer server = WebServers.startWebServer( "http://127.0.0.1:0" );
        HTTPContext context = new HTTPContext( null );
        Config servlet = new Config( "soap", ServletServer.class.getName() );
        servlet.addInitParameter( "electric.http.url", getServices( server ) );
        context.addConfig( "/services/*", servlet );
        server.addContext( "/glue", context );
        return server;
    }

    public static String getServices( WebServer server )
    {
        return "http://127.0.0.1:" + server.getXURL().getPort() + "/glue/services";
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
