/*
 * Owns the servlet contexts of one web application: one ManagedServlets for each webServer element
 * of the application's config, stored under its context's path. start builds them and then starts
 * the monitors; stop tears them down before stopping the monitors. Both finish with the
 * superclass's start or stop. For hot-deployable applications, a WebMonitor drives startWebApp,
 * stopWebApp and restartWebApp on web.xml changes, and a JSPMonitor clears generated JSP output;
 * otherwise both stay null and are skipped. Requests to enable or disable a servlet are routed to
 * the group that holds it.
 */
package electric.application.web.servlets;

import electric.application.DeploymentException;
import electric.application.web.WebApplication;
import electric.application.web.managed.ObjectManager;
import electric.glue.IGLUELoggingConstants;
import electric.glue.config.IGLUEConfigConstants;
import electric.servlet.Config;
import electric.util.log.Log;
import electric.util.thread.IdleTask;
import electric.xml.Element;
import electric.xml.Elements;

import java.util.Enumeration;

public final class ServletManager extends ObjectManager implements IGLUELoggingConstants, IGLUEConfigConstants {

    private WebMonitor webMonitor;
    private JSPMonitor jspMonitor;

    public ServletManager( WebApplication application ) {
        super(application);

        // watch web.xml and jsp files for changes
        if ( application.isHotDeployable() ) {
            // The monitors are only ever created here, so the null checks in start and stop are
            // what skip them for applications that are not hot-deployable.
            webMonitor = new WebMonitor(this, application.getWebInfRoot());
            jspMonitor = new JSPMonitor(application);
        }
    }

    public String getObjectType() {
        return "servlets";
    }

    public void start() throws Exception {
        // start all web xml files
        startWebApp();

        if ( webMonitor != null ) {
            // wait for changes to web.xml files
            webMonitor.start();
        }
        if ( jspMonitor != null ) {
            // monitor jsp files for removal/modification
            jspMonitor.start();
        }

        // Runs only after the web contexts and the monitors have been started.
        super.start();
    }

    public void stop() throws Exception {
        // stop all deployed web.xml files
        stopWebApp();

        if ( webMonitor != null ) {
            // stop monitoring web.xml files
            webMonitor.stop();
        }
        if ( jspMonitor != null ) {
            // stop monitoring jsp files
            jspMonitor.stop();
        }

        super.stop();
    }

    public void startWebApp() {
        // start all web xml files
        Elements servletGroups = application.getConfig().getElements("webServer");
        while ( servletGroups.hasMoreElements() ) {
            // Each group is tried on its own: a failure to build one is logged under both event
            // flags and the remaining groups still start.
            try {
                Element config = servletGroups.next();
                ManagedServlets ms = new ManagedServlets(this, config);
                // The key is the context's path, taken from the HTTPContext that ManagedServlets
                // built.
                add(ms.getHTTPContext().getPath(), ms);
            } catch ( Exception e ) {
                if ( Log.isLogging(DEPLOY_EVENT | ERROR_EVENT) ) {
                    Log.log(DEPLOY_EVENT | ERROR_EVENT, getAppName() + ": could not start web application", e);
                }
            }
        }
    }

    public void stopWebApp() {
        stopAll();
    }

    public void restartWebApp() {
        // stop and then start web app while holding an idle task
        IdleTask idleTask = new IdleTask();

        stopWebApp();

        startWebApp();

        // The IdleTask is created before the stop and stopped only after startWebApp returns;
        // since startWebApp logs its own exceptions, this line is reached even when groups fail to
        // build.
        idleTask.stop();
    }

    public void enableServlet( String servletName ) throws DeploymentException {
        ManagedServlets ms = getManagedServletsWithServlet(servletName);
        if ( ms == null ) {
            // Throws IllegalArgumentException, not DeploymentException, when no group holds the
            // servlet; ManagedServlets itself only throws DeploymentException.
            throw new IllegalArgumentException("could not enable missing servlet " + servletName);
        }

        ms.enableServlet(servletName);
    }

    public void disableServlet( String servletName ) throws DeploymentException {
        ManagedServlets ms = getManagedServletsWithServlet(servletName);
        if ( ms == null ) {
            throw new IllegalArgumentException("could not disable missing servlet " + servletName);
        }

        ms.disableServlet(servletName);
    }

    private ManagedServlets getManagedServletsWithServlet( String servletName ) {
        // find the managed servlets holding the named servlet
        Enumeration enumeration = nameToObject.elements();
        // A linear search over all groups: if a name occurs in several, the one the enumeration
        // yields first wins, and null means no group has it.
        while ( enumeration.hasMoreElements() ) {
            ManagedServlets managedServlets = (ManagedServlets) enumeration.nextElement();
            Config config = managedServlets.getConfigWithServletName(servletName);
            if ( config != null ) {
                return managedServlets;
            }
        }

        return null;
    }

    public String getAppName() {
        return application.getAppName();
    }
}
