/*
 * Keeps a process-wide static table of applications keyed by alias, the most recently registered
 * one as the default, and a hosted flag. Servlet code finds its application through
 * getApplication, which resolves a servlet context to an application. It starts a new application
 * only when nothing is registered under the context path or under that application's name.
 */
package electric.application;

import electric.application.web.WebApplication;
import electric.util.Context;
import electric.util.fileloader.archive.ArchiveLoader;

import java.util.Hashtable;

import javax.servlet.ServletContext;

/**
 * The applications of this class loader by alias (name or context path), the default one, and
 * whether they are hosted by another servlet container.
 */
public final class Applications
{
  private static final String WEB_INF = "WEB-INF";

  /**
   * Maps alias to application; one application can sit under several aliases, such as its name and
   * a context path.
   */
  private static Hashtable applications = new Hashtable();
  private static Application defaultApplication;
  private static boolean hosted;

  /**
   * Registers an application under an alias; the one registered last is the default. An
   * application registers under its name when it starts; a servlet server without an application
   * registers nothing.
   */
  public static synchronized void registerApplication( String alias, Application application )
  {
    if( application == null )
      return;

    // A repeated alias replaces the earlier entry.
    applications.put( alias, application );
    defaultApplication = application;
  }

  public static Application getDefaultApplication()
  {
    return defaultApplication;
  }

  /**
   * True when another servlet container serves the applications, so they start no web server,
   * servlets or class monitors of their own.
   */
  public static boolean isHosted()
  {
    return hosted;
  }

  public static void setHosted( boolean hosted )
  {
    Applications.hosted = hosted;
  }

  /**
   * The application registered under the context path. Else the application of the context's
   * files (from the archive if they have no real path, as ApplicationLifecycle makes it): the one
   * registered under its name, which its ApplicationLifecycle started, or else this one, started
   * now. It is registered under the path too.
   */
  public static synchronized Application getApplication( ServletContext context )
  {
    Application application = (Application) applications.get( context.getContextPath() );

    if( application != null )
      return application;

    // Null when the container has no real file path for WEB-INF, so the files must come from the
    // archive.
    String path = context.getRealPath( WEB_INF );

    if( path != null )
    {
      // Cuts at the last WEB-INF, so /srv/app1/WEB-INF gives /srv/app1/ as the application root.
      application = new WebApplication( path.substring( 0, path.lastIndexOf( WEB_INF ) ) );
    }
    else
    {
      Context.application().setProperty( "glue.apphome", "" );
      application = new WebApplication( context.getServletContextName(), new ArchiveLoader( context ) );
    }

    // Looking up by name reuses an application already started elsewhere instead of starting it
    // twice; the WebApplication just built is then dropped.
    Application started = (Application) applications.get( application.getAppName() );

    if( started != null )
      application = started;
    else
      application.start();

    // Registering under the context path also makes this the default application.
    registerApplication( context.getContextPath(), application );
    return application;
  }
}
