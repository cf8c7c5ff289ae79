/*
 * Watches the configuration directory for changes to glue-config.xml and restarts the web
 * application through its WebAppMonitor when that file is modified. Construction only registers
 * this object as the root's listener; monitoring begins with start() and ends with stop().
 */
package electric.application.web.config;

import electric.application.web.WebAppMonitor;
import electric.glue.IGLUELoggingConstants;
import electric.glue.config.IGLUEConfigConstants;
import electric.util.directory.filters.NameFilter;
import electric.util.directory.monitored.IFileEventListener;
import electric.util.directory.monitored.MonitoredRoot;
import electric.util.log.Log;

import java.io.File;

public final class ConfigMonitor implements IFileEventListener, IGLUELoggingConstants, IGLUEConfigConstants {
    private WebAppMonitor webAppMonitor;
    private MonitoredRoot root;
    private String configPath;
    
    public ConfigMonitor( WebAppMonitor webAppMonitor, String configPath ) {
        this.webAppMonitor = webAppMonitor;
        this.configPath = configPath;
        
            // Only files named glue-config.xml pass the filter, so other files in the directory
            // raise no events.
            NameFilter filter = new NameFilter( "glue-config.xml" );
        File file = new File( configPath );
        this.root = new MonitoredRoot( file, false, false, filter, true );
        root.addEventListener( this );
    }
    
    public void start() {
        root.start();
    }
    
    public void stop() {
        root.stop();
    }
    
    /**
     * Adding or removing the file triggers nothing; only a modification restarts the application.
     */
    public void filesAdded( File[] files ) {}
    
    public void filesRemoved( File[] files ) {}

    public void filesModified( File[] files ) {
        if ( Log.isLogging( DEPLOY_EVENT ) ) {
        // configPath is joined to the file name without a separator, so it is expected to end in
        // one.
        Log.log( DEPLOY_EVENT, "configuration file at "+configPath+"glue-config.xml"+" has changed. Restarting application" );
        }
        
        try {
            webAppMonitor.restart();
        } catch ( Exception e ) {
            // A failed restart is only logged and never propagates to the caller of filesModified.
            if ( Log.isLogging( ERROR_EVENT ) ) {            
            Log.log( ERROR_EVENT, "error restarting application", e );
            }
        }
    }
}
