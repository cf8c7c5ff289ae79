/*
 * A product configuration that applies a configuration element in two phases. configure sets up
 * the XML engine, the HTTP, SOAP and security settings and the UDDI tModels, then starts the
 * client subsystems. configureAsServer starts the server subsystems, may enable the GET/POST WSDL
 * protocol, and arranges for a UDDI server once the application's servers are up. Subsystems and
 * the UDDI server are reached by reflection from class names rather than by direct calls.
 */
package electric.glue.config;

import electric.application.web.IWebApplicationListener;
import electric.application.web.WebApplication;
import electric.util.Context;
import electric.util.WrappedException;
import electric.util.classloader.ClassLoaders;
import electric.util.context.ContextUtil;
import electric.util.path.Paths;
import electric.util.product.IProductConfig;
import electric.util.product.ProductConfig;
import electric.wsdl.WSDL;
import electric.xml.Element;
import electric.xml.config.EXMLPlus;

import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;

/**
 * GLUE Standard: configures the standard part of the platform and starts its subsystems.
 */
public final class GLUEStd extends ProductConfig implements IGLUEConfigConstants
{
    /**
     * Passed with the product name to ProductConfig as id and major.minor.patch, here 4.1.2.
     */
    private static final int ID = 1;
    private static final int MAJOR = 4;
    private static final int MINOR = 1;
    private static final int PATCH = 2;

    public GLUEStd()
    {
        super( GLUE_STANDARD, ID, MAJOR, MINOR, PATCH );
    }

    /**
     * Configures the XML engine, reads the config sections (system properties win over httpProxy),
     * then starts the client subsystems.
     */
    public void configure( Element config, IProductConfig parentConfig ) throws Throwable
    {
        // The XML engine is configured with the parent configuration before any section reader
        // runs.
        new EXMLPlus().configure( config, parentConfig );

        new HTTPConfig().config( config );
        // This must follow HTTPConfig; placed before it, the configured httpProxy would overwrite
        // the copied system properties.
        ContextUtil.copySystemProperties( STD_SYSTEM_PROPERTIES, Context.application() );
        new SOAPConfig().config( config );
        new SecurityConfig().config( config );
        configureUDDI( config.getElement( UDDI ) );

        // generated WSDL: its target namespace is this prefix, the service name and "/"
        Element wsdl = config.getElement( WSDL_ELEMENT );
        // The prefix is stored only when the element exists; otherwise the property keeps its
        // earlier value.
        if ( wsdl != null && wsdl.hasElement( TARGET_NAMESPACE_PREFIX ) )
            Context.application().setProperty( TARGET_NAMESPACE_PREFIX, wsdl.getTrimTextString( TARGET_NAMESPACE_PREFIX ) );

        // Client subsystems start last, after every setting above is in place.
        startSubSystems( STD_CLIENT_SUBSYSTEMS );
    }

    public void configureAsServer( Element config, IProductConfig parentConfig, Object liveServerObject ) throws Throwable
    {
        startSubSystems( STD_SERVER_SUBSYSTEMS );

        // HTTP GET/POST bindings in generated WSDL, by the factory GetPostHandler registered
        Element wsdl = config.getElement( WSDL_ELEMENT );
        // The element must be present and true; if it is missing or false, getpost is not added.
        if ( wsdl != null && wsdl.hasElement( GET_POST_PROTOCOL ) && wsdl.getBoolean( GET_POST_PROTOCOL ) )
            WSDL.addProtocol( "getpost" );

        // Final so that the anonymous listener below can capture it.
        final Element uddi = config.getElement( UDDI );

        // the UDDI server needs the application's ServletServer, up once its servers have started
        if ( uddi != null && uddi.hasElement( ROOT ) && liveServerObject instanceof WebApplication )
        {
            ((WebApplication) liveServerObject).addListener( new IWebApplicationListener()
            {
                // Called once the application has started its servers; stoppedServers does
                // nothing, so the UDDI server is not stopped through this listener.
                public void startedServers()
                {
                    startUDDI( uddi );
                }

                public void stoppedServers()
                {
                }
            } );
        }
    }

    /**
     * Starts a UDDI server with its endpoints under root and its data in rootDirectory, resolved
     * like other application paths; delete starts it with empty stores.
     */
    private static void startUDDI( Element uddi )
    {
        // The root is the URL prefix, so /uddi gives the endpoints /uddi/inquiry, /uddi/publish
        // and /uddi/admin.
        String root = uddi.getTrimTextString( ROOT );

        try
        {
            // The constructor is found by its exact five-parameter signature; the delete flag is
            // true only when the element exists and holds true.
            ClassLoaders.loadClass( UDDI_SERVER ).getConstructor( new Class[]{ String.class, String.class, String.class, String.class, boolean.class } ).newInstance( new Object[]{ root + "/inquiry", root + "/publish", root + "/admin", Paths.normalizePath( uddi.getTrimTextString( ROOT_DIRECTORY ) ), Boolean.valueOf( uddi.hasElement( DELETE ) && uddi.getBoolean( DELETE ) ) } );
        }
        catch ( Exception e )
        {
            // Wrapped unchecked because startedServers, which calls this method, cannot throw
            // checked exceptions.
            throw new WrappedException( e );
        }
    }

    /**
     * Gives the UDDI server the tModel elements of the uddi element; it stores them in each new
     * registry.
     */
    private static void configureUDDI( Element uddi ) throws Throwable
    {
        // With no uddi section, the UDDI server class is not touched at all.
        if ( uddi == null )
            return;

        try
        {
            // Invoked with a null target, so SET_DEFAULT_TMODELS must be a static method taking
            // one Enumeration.
            ClassLoaders.loadClass( UDDI_SERVER ).getMethod( SET_DEFAULT_TMODELS, new Class[]{ Enumeration.class } ).invoke( null, new Object[]{ uddi.getElements( TMODEL ) } );
        }
        catch ( InvocationTargetException e )
        {
            // Unwraps the reflection wrapper so that callers see the exception the UDDI server
            // threw.
            throw e.getTargetException();
        }
    }

    /**
     * Calls the static startup() of each class; a class that is not in this build is skipped.
     */
    private static void startSubSystems( String[] subsystems ) throws Throwable
    {
        for ( int i = 0; i < subsystems.length; i++ )
        {
            Class subsystem;
            try
            {
                // A missing class is skipped, so one list serves builds with and without that
                // subsystem.
                subsystem = ClassLoaders.loadClass( subsystems[ i ] );
            }
            catch ( ClassNotFoundException e )
            {
                continue;
            }

            try
            {
                // startup must be public, static and take no arguments; if it is missing,
                // NoSuchMethodException propagates out of the caller.
                subsystem.getMethod( "startup", new Class[]{} ).invoke( null, new Object[]{} );
            }
            catch ( InvocationTargetException e )
            {
                throw e.getTargetException();
            }
        }
    }
}
