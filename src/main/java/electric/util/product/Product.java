package electric.util.product;

import electric.util.Context;
import electric.util.context.ContextUtil;
import electric.util.license.License;
import electric.util.license.LicensingException;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.util.path.Paths;
import electric.util.resourceloader.ResourceLoaders;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;

import java.io.File;
import java.io.IOException;

/**
    Provides startup for the platform (Gaia or Glue or Glue Pro, or EXML).
*/
public class Product implements ILoggingConstants, IProductConfigConstants
{
    /**
     * Order matters: config lookup tries gaia, then glue, then exml, and License receives the same
     * list.
     */
    private static final String[] PRODUCTS = new String[]{"gaia", "glue", "exml"};


    // ---------------------------------------------------------------------------------------------
    // public startup methods

    /**
        Typically called when Glue is used in client mode. If Gaia is being used only for
        HTTP communication then startupAsServer() should be used.

        The method configures the license based on the product config file and the license xml. It
        loads the config file use the following order. If the property product.config, where product is
        one of gaia, glue, or exml is set in system the properties then a glue config file is
        obtained from this property. If not then the file <code>product-config.xml</code>
        is tried. If this is not found or there is problem parsing this, then product-default-config.xml
        is used. The application context (a mapping between java objects and XML definitions)
        is populated from the config file.
    */

    public static void startup()
    {
        startup(null);
    }

    /**
        Typically called when Glue is used in client mode. If Gaia is being used only for
        HTTP communication then startupAsServer() should be used.

        The method configures the license based on the product config file and the license xml. It
        loads the config file use the following order. If the property product.config, where product is
        one of gaia, glue, or exml is set in system the properties then a glue config file is
        obtained from this property. If not then the file <code>path/WEB-INF/product-config.xml</code>
        is tried. If this is not found or there is problem parsing this, then product-default-config.xml
        is used. The application context (a mapping between java objects and XML definitions)
        is populated from the config file.
    */

    public static void startup(String path)
    {
        // The flag is read and set outside the lock and before any work, so later calls return at
        // once even while this one is still running or after it threw.
        if (started)
        {
            return;
        }

        started = true;

        synchronized (Product.class)
        {
            // Must precede getConfig so Paths resolves against this path; a null path falls back
            // to apps/simple under the Glue home.
            Paths.setAppPath(path);

            try
            {
                Element configElement = getConfig(path);
                // The application context is populated before the license and product
                // configuration are read.
                loadAppContext(configElement);

                productConfig = License.getProductConfig(PRODUCTS);
                productConfig.configure(configElement, productConfig);

                if (Log.isLogging(STARTUP_EVENT))
                {
                    Log.log(STARTUP_EVENT, productConfig.getProductInfo().getDescription());
                }
            }
            catch (LicensingException ex)
            {
                // Forces startup events to be logged so the failure is visible even when logging
                // was off.
                Log.startLogging(STARTUP_EVENT);
                Log.log(STARTUP_EVENT, ex.getMessage());
                Log.log(STARTUP_EVENT, "place a valid license xml file in class path or contact Example Software sales to arrange a new license");

                // Licensing failures are rethrown unchanged; every other failure is wrapped and
                // keeps only its toString text.
                throw ex;
            }
            catch (Throwable ex)
            {
                Log.startLogging(STARTUP_EVENT);
                Log.log(STARTUP_EVENT, "exception while starting up platform", ex);

                throw new RuntimeException(ex.toString());
            }
        }
    }


    /**
        When Gaia is being used only in server mode (for HTTP communication)
        then startupAsServer() should be used instead of startup().

        The method configures the license based on the product config file and the license xml. It
        loads the config file use the following order. If the property product.config, where product is
        one of gaia, glue, or exml is set in system the properties then a glue config file is
        obtained from this property. If not then the file <code>product-config.xml</code>
        is tried. If this is not found or there is problem parsing this, then product-default-config.xml
        is used. The application context (a mapping between java objects and XML definitions)
        is populated from the config file.
    */

    public static void startupAsServer()
    {
        startupAsServer(null, null, null);
    }


    /**
        When Gaia is being used only in server mode (for HTTP communication)
        then startupAsServer() should be used instead of startup().

        The method configures the license based on the product config file and the license xml. If no
        config element is given, it loads the config file use the following order. If the property
        product.config, where product is one of gaia, glue, or exml is set in system the properties
        then a glue config file is obtained from this property. If not then the file
        <code>path/WEB-INF/product-config.xml</code> is tried. If this is not found or there is
        problem parsing this, then product-default-config.xml is used. The application context
        (a mapping between java objects and XML definitions) is populated from the config file.
    */

    public static void startupAsServer(String path, Element configElement, Object liveServerObject)
    {
        // A platform first started as a client gets server configuration once, from the arguments
        // of the first server call.
        if (started)
        {
            if (!configuredAsServer)
            {
                configureAsServer(configElement, path, liveServerObject);
            }

            return;
        }

        started = true;

        synchronized (Product.class)
        {

            Paths.setAppPath(path);

            try
            {
                // A supplied element skips the file lookup entirely.
                if (configElement == null)
                {
                    configElement = getConfig(path);
                }

                loadAppContext(configElement);

                productConfig = License.getProductConfig(PRODUCTS);
                productConfig.configure(configElement, productConfig);

                configureAsServer(configElement, path, liveServerObject);

                if (Log.isLogging(STARTUP_EVENT))
                {
                    Log.log(STARTUP_EVENT, productConfig.getProductInfo().getDescription());
                }
            }
            catch (LicensingException ex)
            {
                Log.startLogging(STARTUP_EVENT);
                Log.log(STARTUP_EVENT, ex.getMessage());
                Log.log(STARTUP_EVENT, "place a valid license xml file in CLASSPATH or contact Example Software sales to arrange a new license");

                throw ex;
            }
            catch (Throwable ex)
            {
                Log.startLogging(STARTUP_EVENT);
                Log.log(STARTUP_EVENT, "exception while starting up platform", ex);

                throw new RuntimeException(ex.toString());
            }
        }
    }


    /**
     * Static synchronized, so it shares the Product.class monitor with the startup blocks.
     */
    synchronized private static void configureAsServer(Element configElement, String path, Object liveServerObject)
    {
        try
        {
            if (configElement == null)
            {
                configElement = getConfig(path);
            }

            Paths.setAppPath(path);

            // Set before the product configuration runs, so a failure here is not retried by later
            // server calls.
            configuredAsServer = true;

            productConfig.configureAsServer( configElement, productConfig, liveServerObject );
        }
        catch (Throwable ex)
        {
            Log.startLogging(STARTUP_EVENT);
            Log.log(STARTUP_EVENT, "exception while starting up platform as server", ex);

            throw new RuntimeException(ex.toString());
        }
    }

    /**
        Returns true if the platform has already been started. This allows client code to
        determine if Glue or Gaia has already been started up before calling startup()
    */
    public static boolean isStarted()
    {
        return started;
    }

    // ---------------------------------------------------------------------------------------------

    public static IProductConfig getProductConfig()
    {
        // Starts the platform in client mode when nothing has started it yet.
        if (!isStarted())
        {
            startup();
        }

        return productConfig;
    }

    public static String getShortDescription()
    {
        // Does not trigger startup, so productConfig must already be set.
        return productConfig.getProductInfo().getShortDescription();
    }

    /**
     * The first product whose config loads wins; a syntax error is logged and the next product is
     * tried, and other failures are skipped silently.
     */
    public static Element getConfig(String appPath) throws IOException
    {
        for (int i=0; i<PRODUCTS.length; i++)
        {
            try
            {
                return getConfig(PRODUCTS[i], appPath);
            }
            catch (ParseException ex)
            {
                Log.startLogging(STARTUP_EVENT);
                Log.log(STARTUP_EVENT, "syntax error in config file", ex);
            }
            catch (Exception ex)
            {
                // try the next product
            }
        }

        throw new IOException("unable to load config file");
    }

    public static Element getConfig(String product, String appPath) throws IOException, electric.xml.ParseException
    {
        // A "<product>.config" property, e.g. "glue.config", overrides the file names; if it
        // cannot be read, the failure goes to the caller with no default fallback here.
        String productConfigName = Context.getSystemProperty(product + ".config");

        if (productConfigName != null)
        {
            return readConfig(productConfigName);
        }

        try
        {
            // Without an application path the name is resolved by the resource loaders; with
            // "apps/x" it becomes "apps/x/WEB-INF/glue-config.xml". Any failure falls back to
            // "<product>-default-config.xml".
            if (appPath == null)
            {
                return readConfig(product + "-config.xml");
            }

            String webInfPath = Paths.normalizeSlashes(appPath);

            if (!webInfPath.endsWith(File.separator))
            {
                webInfPath = new StringBuffer().append( webInfPath ).append( File.separator ).toString();
            }

            webInfPath = new StringBuffer().append( webInfPath ).append( "WEB-INF" ).append( File.separator ).toString();
            webInfPath = new StringBuffer().append( webInfPath ).append( product ).append( "-config.xml" ).toString();

            return readConfig(webInfPath);
        }
        catch (electric.xml.ParseException ex)
        {
            Log.startLogging(STARTUP_EVENT);
            Log.log(STARTUP_EVENT, new StringBuffer().append( "syntax error in " ).append( product ).append( "-config.xml, using default." ).toString(), ex);
        }
        catch (Exception ex)
        {
            // fall back to the default config below
        }

        // load up default properties

        return readConfig(product + "-default-config.xml");
    }

    private static Element readConfig(String name) throws IOException, electric.xml.ParseException
    {
        byte[] xmlBytes = ResourceLoaders.loadResource(name);

        // A missing resource becomes an IOException naming it, so the caller can try the next
        // option.
        if (xmlBytes == null)
        {
            throw new IOException(new StringBuffer().append( "unable to load resource from " ).append( name ).toString());
        }

        Document configDocument = new Document (xmlBytes, 1);

        return configDocument.getRoot();
    }

    public static void loadAppContext(Element configElement)
    {
        Element applicationContextElement = configElement.getElement("applicationContext");

        // A config without applicationContext leaves the application context untouched.
        if (applicationContextElement == null)
        {
            return;
        }

        ContextUtil.populate( Context.application(), applicationContextElement );
    }

    private static boolean started = false;
    private static boolean configuredAsServer = false;
    private static IProductConfig productConfig;
}
