package electric.application.util;

import electric.application.Application;
import electric.application.Applications;
import electric.application.web.WebApplication;
import electric.glue.IGLUEContextConstants;
import electric.util.Context;
import electric.util.fileloader.archive.ArchiveLoader;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * A ServletContextListener that will start the Application within the context
 */
public class ApplicationLifecycle implements ServletContextListener, IGLUEContextConstants
{
    /**
     * Used twice: as the path handed to getRealPath and as the segment cut back off the real path.
     */
    private static final String WEB_INF = "WEB-INF";

    private Application application;

    public void contextDestroyed(ServletContextEvent event)
    {
        // Relies on contextInitialized having assigned application first.
        application.stop();
    }

    public void contextInitialized(ServletContextEvent event)
    {
        ServletContext context = event.getServletContext();
        // the container serves the application, which so starts no web server of its own
        Applications.setHosted( true );
        
        // Per the servlet API, getRealPath returns null when the container cannot map the path to
        // the file system, so the archive branch below is taken.
        String path = context.getRealPath(WEB_INF);
        if ( path != null )
        {
            // Cuts at the last "WEB-INF" and keeps the trailing separator, e.g. "/apps/x/WEB-INF"
            // gives "/apps/x/".
            int i = path.lastIndexOf(WEB_INF);
            String appPath = path.substring(0, i);
            application = new WebApplication(appPath);
        }
        else
        {
            //clear the apphome property so that files are not looked up relative to an application home
            Context.application().setProperty("glue.apphome", "");
            
            //no real path for the web application - read from archive instead
            application = new WebApplication(context.getServletContextName(), new ArchiveLoader(context));
        }
        application.start();
    }
}
