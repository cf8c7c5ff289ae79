/*
 * Restarts the servlet side of an application when its web.xml changes. A MonitoredRoot over the
 * WEB-INF root, filtered to the name web.xml, calls back here. An added file starts the web app, a
 * removed one stops it and a modified one restarts it, all through ServletManager. start and stop
 * only drive the root.
 */
package electric.application.web.servlets;

import electric.glue.IGLUELoggingConstants;
import electric.util.directory.filters.NameFilter;
import electric.util.directory.monitored.IFileEventListener;
import electric.util.directory.monitored.MonitoredRoot;
import electric.util.log.Log;

import java.io.File;

/**
 * the web monitor monitors web.xml for changes and starts, stops or restarts
 * the web application accordingly.
 */
public final class WebMonitor implements IFileEventListener, IGLUELoggingConstants {

    private ServletManager servletManager;
    private MonitoredRoot root;

    public WebMonitor( ServletManager servletManager, String webInfRoot ) {
        this.servletManager = servletManager;

        NameFilter filter = new NameFilter( "web.xml" );

        // Built with false as the first flag, where the JSP and service monitors pass true.
        root = new MonitoredRoot(new File(webInfRoot), false, false, filter, true);
        root.addEventListener(this);
    }

    public void start() {
        root.start();
    }

    public void stop() {
        root.stop();
    }

    /**
     * called when a set of files are added
     *
     * @param files an array of File objects referring to those added
     */
    public void filesAdded( File[] files ) {
        if ( Log.isLogging(DEPLOY_EVENT) ) {
            Log.log(DEPLOY_EVENT, getAppName() + ": web.xml added");
        }
        // The files array is ignored; one call handles the whole batch, however many files it
        // lists.
        servletManager.startWebApp();
    }

    /**
     * called when a set of files are removed
     *
     * @param files an array of File objects referring to those removed
     */
    public void filesRemoved( File[] files ) {
        if ( Log.isLogging(DEPLOY_EVENT) ) {
            Log.log(DEPLOY_EVENT, getAppName() + ": web.xml removed");
        }
        servletManager.stopWebApp();
    }

    /**
     * called when a set of files are modified
     *
     * @param files an array of File objects referring to those modified
     */
    public void filesModified( File[] files ) {
        if ( Log.isLogging(DEPLOY_EVENT) ) {
            Log.log(DEPLOY_EVENT, getAppName() + ": web.xml modified");
        }
        // A change is handled as a full stop and start of every group rather than an in-place
        // update.
        servletManager.restartWebApp();
    }

    private String getAppName() {
        return servletManager.getAppName();
    }
}
