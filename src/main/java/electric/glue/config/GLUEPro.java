/*
 * Configures the professional product tier on top of the standard one and applies its license
 * terms. configure stores the parent config, enables every PRO_SUBSYSTEMS feature through Enabler,
 * and applies the license's connection limit and optional feature timeout. It then runs
 * instrumentation, the standard GLUEStd setup and the pro-only sections in a fixed order. When a
 * timeout is licensed, the shared Tasks scheduler later calls run on this same object, which logs
 * a warning and disables those features again.
 */
package electric.glue.config;

import electric.glue.IGLUELoggingConstants;
import electric.glue.config.pro.ConsoleConfig;
import electric.glue.config.pro.InstrumentationConfig;
import electric.glue.config.pro.JMSConfig;
import electric.glue.config.pro.SOAPOptimizationsConfig;
import electric.glue.config.pro.WSSecurityConfig;
import electric.glue.config.pro.XMLCanonicalizationConfig;
import electric.glue.config.pro.XMLEncryptionConfig;
import electric.glue.config.pro.XMLSignatureConfig;
import electric.net.socket.SocketServer;
import electric.util.license.Enabler;
import electric.util.license.LicenseInfo;
import electric.util.log.Log;
import electric.util.product.IProductConfig;
import electric.util.product.ProductConfig;
import electric.util.thread.Tasks;
import electric.xml.Element;

/**
 * GLUEPro extends ProductConfig
 */
public class GLUEPro extends ProductConfig implements IGLUEConfigConstants,
                                                      IGLUELoggingConstants,
                                                      Runnable
{
    private static final int ID = 2;
    private static final int MAJOR = 4;
    private static final int MINOR = 1;
    private static final int PATCH = 2;

    /**
     * Set at the start of configure and read by enableSubSystems and executeLicenseConstraints, so
     * it must be assigned before either of them runs.
     */
    private IProductConfig parentConfig;

    public GLUEPro()
    {
        this( GLUE_PROFESSIONAL, ID, MAJOR, MINOR, PATCH);
    }

    public GLUEPro( String name, int id, int major, int minor, int patch)
    {
        super( name, id, major, minor, patch);
    }

    /**
     * configure GLUEPro
     */
    public void configure( Element cdata, IProductConfig parentConfig) throws Throwable
    {
        this.parentConfig = parentConfig;

        // enable subsystems
        enableSubSystems();

        // Runs after the features are enabled, so a scheduled timeout turns off features that were
        // actually switched on.
        executeLicenseConstraints();

        new InstrumentationConfig().config( cdata);

        // The standard setup runs inside the pro one, after instrumentation and before the
        // pro-only SOAP optimization, JMS, XML security and WS-Security sections.
        new GLUEStd().configure( cdata, parentConfig);

        new SOAPOptimizationsConfig().config( cdata);
        
        new JMSConfig().config( cdata);
        
        new XMLCanonicalizationConfig().config( cdata);
        
        new XMLSignatureConfig().config( cdata);
        
        new XMLEncryptionConfig().config( cdata);

        new WSSecurityConfig().config( cdata);
    }

    /**
     * configure as server, then configure the console
     */
    public void configureAsServer( Element cdata, IProductConfig parentConfig, Object consoleLock) throws Throwable
    {
        new GLUEStd().configureAsServer( cdata, parentConfig, consoleLock);

        // The second argument is true exactly when no consoleLock was given, and ConsoleConfig
        // receives the document root rather than cdata itself.
        new ConsoleConfig().config( cdata.getRoot(), consoleLock == null);
    }

    /**
     * enable sub systems
     */
    private void enableSubSystems() throws Exception
    {
        // Enables the names in array order. If an Enabler call throws, the exception leaves
        // configure before any license limits or config sections are applied.
        for(int i=0;i<IGLUEConfigConstants.PRO_SUBSYSTEMS.length;i++)
        {
            Enabler.enableFeature( PRO_SUBSYSTEMS[i], parentConfig);
        }
    }

    /**
     * disable sub systems
     */
    private void disableSubSystems()
    {
        // Unlike enabling, this needs no parentConfig and declares no checked exception, which
        // lets it be called from run.
        for(int i=0;i<IGLUEConfigConstants.PRO_SUBSYSTEMS.length;i++)
        {
           Enabler.disableFeature( PRO_SUBSYSTEMS[i]);
        }
    }

    /**
     * Invoked by Tasks once the licensed timeout elapses. It only disables features and does not
     * reset the connection limit.
     */
    public void run()
    {
        Log.log( WARNING_EVENT, "disabling GLUE professional features");
        
        disableSubSystems();
    }

    private void executeLicenseConstraints()
    {
        LicenseInfo lic = parentConfig.getProductInfo().getLicenseInfo();

        // apply connection limit if specified; without one, -1 leaves the server unlimited
        Integer connectionLimit = (Integer)lic.getProperty( CONNECTION_LIMIT);
        // A license value that is not an Integer makes this cast throw ClassCastException out of
        // configure.
        SocketServer.setConnectionLimit( connectionLimit == null ? -1 : connectionLimit.intValue());

        Integer featureTimeout = (Integer)lic.getProperty( PROFEATURES_TIMEOUT);

        if ( featureTimeout != null)
        {
            Log.startLogging( STARTUP_EVENT);
            Log.log( STARTUP_EVENT, parentConfig.getProductInfo().getName()+" features will timeout in "+featureTimeout.intValue()+" minutes");

            // The delay is in milliseconds: a featureTimeout of 5 gives 5*60*1000 = 300000.
            // Because this object is the Runnable, run then executes once on the shared scheduler.
            Tasks.getShared().runAfter( this, featureTimeout.intValue()*60*1000);
        }
    }
}
