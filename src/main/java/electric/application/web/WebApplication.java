/*
 * Runs one web application rooted at a directory or reached through an IFileLoader: start loads
 * its config, starts up the product as a server, then creates and starts map, servlet, server,
 * service and class managers. The state field moves from NEW to LIVE, or to FAILED when startup
 * throws, and from LIVE to STOPPED on stop; start and stop are no-ops when already LIVE or not
 * LIVE. The deployment methods for jars, services and servlets each pass through checkRemoteAccess
 * before handing off to a manager. Static flags, shared by all instances, control hot deploy and
 * remote access, and once remote access is disabled it can never be enabled again. The path
 * helpers derive the WEB-INF subdirectories from appPath.
 */
package electric.application.web;

import electric.application.Application;
import electric.application.Applications;
import electric.application.DeploymentException;
import electric.application.web.classes.ClassManager;
import electric.application.web.maps.MapManager;
import electric.application.web.servers.ServerManager;
import electric.application.web.services.ServiceManager;
import electric.application.web.servlets.ServletManager;
import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.glue.config.IGLUEConfigConstants;
import electric.glue.context.ThreadContext;
import electric.service.descriptor.ServiceDescriptor;
import electric.util.Context;
import electric.util.XURL;
import electric.util.array.ArrayUtil;
import electric.util.classpath.IClassPathSource;
import electric.util.fileloader.IFileLoader;
import electric.util.fileloader.filesystem.FileSystemLoader;
import electric.util.license.Enabler;
import electric.util.log.Log;
import electric.util.mime.MIMEData;
import electric.util.path.Paths;
import electric.util.product.Product;
import electric.util.thread.IdleTask;
import electric.xml.io.Mappings;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.servlet.ServletRequest;

/**
 * A web application that manages its maps, servlets, servers, services and classes
 */

public final class WebApplication 
  extends Application
  implements IStateConstants, IGLUEConfigConstants, IGLUEContextConstants
{
  /**
   * Default application home, relative to the working directory, used when no glue.apphome
   * property is set.
   */
  private static final String GLUE_APPHOME = "." + File.separator;
  private static       boolean                  hotDeploy = true;
  private static       boolean                  remoteAccessEnabled = false;
  /**
   * Cleared for good by disable, after which enable throws.
   */
  private static       boolean                  allowEnable = true;  // initially allow enable()
  
  private int                             state = NEW;
  private String                          appPath;
  private String                          appURL;
  private ServiceManager                  serviceManager;
  private MapManager                      mapManager;
  private ServletManager                  servletManager;
  private ClassManager                    classesManager;
  private ServerManager                   serverManager;
  /**
   * Told startedServers and stoppedServers by each startManagers and stopManagers run.
   */
  private IWebApplicationListener[]       listeners = new IWebApplicationListener[0];
  
  
  /**
   * Sets only the loader; the path and name stay unset.
   */
  public WebApplication( IFileLoader fileLoader )
  {
    setFileLoader( fileLoader );
  }
  
  /**
   * The argument may be a directory or the name of an application under the application home;
   * initAppPathAndName resolves which.
   */
  public WebApplication( String path )
  {
    setFileLoader( new electric.util.fileloader.filesystem.FileSystemLoader() );
    initAppPathAndName( path );
  }

  public WebApplication( String name, String appURL )
  {
    // Delegates to the path constructor, so the name is resolved as a path or an application under
    // the home.
    this( name );
    this.appURL = appURL;
  }
  
  public WebApplication( String name, IFileLoader fileLoader )
  {
    setFileLoader( fileLoader );
    // With no real directory the root separator serves as appPath, so the helpers yield paths like
    // /WEB-INF/ for the file loader to resolve.
    setAppPath( File.separator );
    setAppName( name );
  }
    
  public synchronized void addListener( IWebApplicationListener listener )
  {
    listeners = (IWebApplicationListener[])ArrayUtil.addElement( listeners, listener );
  }
  
  /**
   * Return the path for this web application. e.g. /apps/myapp/
   */
  public String getAppPath()
  {
    return appPath;
  }
  
  /**
   * Sets the app path
   */
  public void setAppPath( String path )
  {
    appPath = path;
    // Keeps exactly the helpers' invariant: /apps/myapp becomes /apps/myapp/, so getWebInfRoot
    // gives /apps/myapp/WEB-INF/.
    if ( !appPath.endsWith( File.separator ) )
    {
      appPath += File.separator;
    }
  }

  /**
   * Return the appURL for this web application. e.g. /xyz
   */
  
  public String getAppURL()
  {
    return appURL;
  }

  /**
   * Return the path for this web applications WEB-INF directory. e.g. /apps/myapp/WEB-INF/
   */
  
  public String getWebInfRoot()
  {
    return getAppPath() + "WEB-INF" + File.separator;
  }
  
  /**
   * Return the path for this web applications WEB-INF/classes directory. e.g. /apps/myapp/WEB-INF/classes/
   */
  
  public String getClassesRoot()
  {
    return getWebInfRoot() + "classes" + File.separator;
  }
  
    /**
   * Return the path for this web applications WEB-INF/lib directory. e.g. /apps/myapp/WEB-INF/lib/
   */
  
  public String getLibRoot()
  {
    return getWebInfRoot() + "lib" + File.separator;
  }

  /**
   * Return the path for this web applications WEB-INF/services directory. e.g. /apps/myapp/WEB-INF/services/
   */
  
  public String getServicesRoot()
  {
    return getWebInfRoot() + "services" + File.separator;
  }
  
  /**
   * Return the path for this web applications WEB-INF/maps directory. e.g. /apps/myapp/WEB-INF/maps/
   */
  
  public String getMapsRoot()
  {
    return getWebInfRoot() + "maps" + File.separator;
  }
  
  /**
   * Return the path for this web applications WEB-INF/tmp directory. e.g. /apps/myapp/WEB-INF/tmp/
   */
  
  public String getTmpRoot()
  {
    return getWebInfRoot() + "tmp" + File.separator;
  }
   
  public static boolean isHotDeploy()
  {
    return hotDeploy;
  }
  
  public static void setHotDeploy( boolean on )
  {
    hotDeploy = on;
  }

  public boolean isHotDeployable()
  {
    // Needs both the global flag and a file source that itself allows hot deployment.
    return isHotDeploy() && getFileLoader().isFileSourceHotDeployable();
  }
  
  public static boolean isEnabled()
  {
    return remoteAccessEnabled;
  }
  
  public static void enable()
  {
    if ( remoteAccessEnabled )
    {
      return;
    }
    
    if ( !allowEnable )
    {
      throw new IllegalStateException( "Remote deployment cannot be enabled once it is disabled" );
    }
    
    // The flag takes whatever Enabler.enable returns, so it may remain false after this call.
    remoteAccessEnabled  = Enabler.enable();
  }
  
  public static void disable()
  {
    remoteAccessEnabled  = false;
    allowEnable = false; // prevent further enables
    Log.log( WARNING_EVENT, "Remote deployment feature disabled" );
  }
  
  public void start()
  {
    // Starting a running application does nothing; NEW, STOPPED and FAILED all start.
    if ( state == LIVE )
    {
      return;
    }
      
    // Lets code run during startup find this application through the thread context; the finally
    // removes it whether or not startup succeeds.
    Context.thread().setProperty( "application", this );
    try
    {
      setConfig( Product.getConfig( "glue", getAppPath() ) );
      Product.startupAsServer( getAppPath(), null, this );
      Mappings.clear();
      // Only missing managers are created, so a restart reuses the managers from the previous run.
      createManagers();
      startManagers();
      state = LIVE;
    }
    catch ( Throwable e )
    {
      // Any Throwable, Errors included, is logged and recorded as FAILED rather than propagated
      // to the caller.
      state = FAILED;
      if ( e instanceof InvocationTargetException )
      {
        // Unwraps a reflective invocation failure so the log shows the underlying cause.
        e = ((InvocationTargetException)e).getTargetException();
      }
      
      if ( Log.isLogging( ERROR_EVENT ) )
      {
        Log.log( ERROR_EVENT, getAppName() + ": could not start", e );
      }
      
    }
    finally
    {
      Context.thread().remove( "application" );
    }
    
    

  }
  
  public void stop()
  {
    // Only a running application stops; if stopManagers throws, state stays LIVE so a later stop
    // tries again.
    if ( state != LIVE )
    {
      return;
    }
    try
    {
      stopManagers();
      state = STOPPED;
    }
    catch ( Exception e )
    {
      if ( Log.isLogging( ERROR_EVENT ) )
      {
        Log.log( ERROR_EVENT, getAppName() + ": could not stop", e );
      }
    }
  }
  
  /**
   * restarts the application
   */
  public void restart()
  {
    if ( Log.isLogging( DEPLOY_EVENT ) )
    {
      Log.log( DEPLOY_EVENT, getAppName() + ": restarting" );
    }
    
    IdleTask task = new IdleTask();
    stop();
    start();
    
    task.stop();
  }

  /**
   * creates the managers that do not exist yet
   */

  private void createManagers()
    throws Exception
  {
    if ( mapManager == null )
    {
      mapManager = new MapManager( this );
    }
    
    // When hosted, no ServletManager is created and servletManager stays null, so startManagers
    // and stopManagers skip it.
    if ( !Applications.isHosted() && servletManager == null )
    {
      servletManager = new ServletManager( this );
    }

    if ( serverManager == null )
    {
      serverManager = new ServerManager( this );
    }
    
    if ( serviceManager == null )
    {
      serviceManager = new ServiceManager( this );
    }
    
    if ( classesManager == null )
    {
      classesManager = new ClassManager( this );
    }
      
  }
  
  /**
   * starts the MapManager, ServletManager, ServerManager, ServiceManager and ClassManager
   */

  private void startManagers()
    throws Exception
  {
    // Order matters: maps first, then servlets and servers; listeners hear startedServers once
    // servers run, before services and classes start.
    mapManager.start();
      
    if ( servletManager != null )
    {
      servletManager.start();
    }
    
    serverManager.start();
    
    for (int i=0; i<listeners.length; i++ )
    {
      listeners[i].startedServers();
    }
    
    serviceManager.start();
    
    classesManager.start();
  }
  
  /**
   * stop the MapManager, ServletManager, ServerManager, ServiceManager and ClassManager
   */
  
  private void stopManagers()
    throws Exception
  {
    // Managers stop in the same order they started, not in reverse; listeners get stoppedServers
    // after the servers have stopped.
    mapManager.stop();
    
    if ( servletManager != null )
    {
      servletManager.stop();
    }
    
    serverManager.stop();
    
    for (int i=0; i<listeners.length; i++ )
    {
      listeners[i].stoppedServers();
    }
    
    serviceManager.stop();
    
    classesManager.stop();
  }
  
  // classes management
  
  public IClassPathSource getClassPathSource()
  {
    return classesManager.getClassPathSource();
  }
  
  public void addJar( String jarName, electric.util.mime.MIMEData source )
    throws DeploymentException
  {
    checkRemoteAccess();
    
    classesManager.addJar( jarName, source );
  }
    
  public boolean removeJar( String path )
    throws DeploymentException
  {
    checkRemoteAccess();
     
    return classesManager.removeJar( path );
  }
  
  // services management
  
  public ServiceManager getServiceManager()
  {
    return serviceManager;
  }
  
  public void addService( String name, electric.service.descriptor.ServiceDescriptor service )
    throws DeploymentException
  {
    checkRemoteAccess();
    
    serviceManager.addService( name, service );
  }
  
  
  public void addService( String name, electric.util.mime.MIMEData source )
    throws DeploymentException
  {
    checkRemoteAccess();
    
    serviceManager.addService( name, source );
  }
  
    
  public boolean removeService( String path )
    throws DeploymentException
  {
    checkRemoteAccess();
    
    return serviceManager.removeService( path );
  }
  
  public void enableService( String path )
    throws DeploymentException
  {
    checkRemoteAccess();
    
    serviceManager.enableService( path );
    
  }

  public void disableService( String path )
    throws DeploymentException
  {
    checkRemoteAccess();
    
    serviceManager.disableService( path );
  }
  
  
  // servlet management
  
  public ServletManager getServletManager()
  {
    return servletManager;
  }

  public void addServlet( String urlPattern, String path, String type )
    throws DeploymentException
  {
    // Adding and removing servlets always fails, whatever the remote access setting.
    throw new DeploymentException( "adding servlets is not supported" );
  }
  
  public boolean removeServlet( String urlPattern )
    throws DeploymentException
  {
    throw new DeploymentException( "removing servlets is not supported" );
  }
  
  public void enableServlet( String name )
    throws DeploymentException
  {
    checkRemoteAccess();
    
    servletManager.enableServlet( name );
  }

  public void disableServlet( String name )
    throws DeploymentException
  {
    checkRemoteAccess();
    
    servletManager.disableServlet( name );
  }
  
  private void checkRemoteAccess()
    throws DeploymentException
  {
    // Access is granted if remote access is enabled, or the call comes from no HTTP request, or
    // the request's remote address is the local host; otherwise it is refused.
    if ( remoteAccessEnabled )
    {
      return;
    }
    
    ServletRequest request = ThreadContext.getHttpRequest();
    
    if ( request == null )
    {
      //not an http request; allow
      return;
    }
    
    // http requests are only allowed from the local host
    
    XURL xurl = new XURL( null, request.getRemoteAddr(), 0, null, null );
    // Only the remote address is put into the XURL, so the local host test depends on it alone.
    if ( xurl.hasLocalHost() )
    {
      return;
    }
    
    throw new DeploymentException( "remote deployment is disabled" );
  }
  
  /**
   * determines application name from application path
   * @param appPathOrName the application path (directory) or name of an application under the application home
   */
  
  private void initAppPathAndName( String appPathOrName )
  {
    String appPath = appPathOrName;
    
    // Tries the argument as given, then under the application home; e.g. "myapp" with home ./
    // becomes ./myapp.
    if ( !getFileLoader().exists( appPath ) )
    {
      //see if this is a named application
      appPath = getAppHome() + appPath;
      if ( !getFileLoader().exists( appPath ) )
      {
        throw new IllegalArgumentException( "unable to find application directory " + appPath );
      }
    }
    
    File f = new File( appPath );
    // The bare root separator is kept as is; other existing paths become canonical, falling back
    // to the absolute path if that fails.
    if ( !appPath.equals(File.separator) && f.exists() )
    {
      try
      {
        appPath = f.getCanonicalPath();
      }
      catch ( Exception e )
      {
        appPath = f.getAbsolutePath();
      }
    }
    
    
    
    appPath = Paths.normalizeSlashes( appPath );
    
    if ( !appPath.endsWith( File.separator ) )
    {
      appPath += File.separator;
    }
    
    // Adding and then stripping one separator leaves the path with none at the end, so the
    // lastIndexOf below finds the last name: /apps/myapp/ gives /apps/myapp and the name myapp.
    appPath = appPath.substring( 0, appPath.length() - 1 );
    
    String appName = appPath.substring( appPath.lastIndexOf( File.separator ) + 1 );
    
    // The separator stripped above is restored here.
    setAppPath( appPath );  // ensures a trailing separator
    setAppName( appName );
  }
    
  public static String getAppHome()
  {
    String home = Context.getSystemProperty( "glue.apphome" );
    // An application context property overrides the system property, which serves as its default.
    home = (String)Context.getProperty( Context.application(), "glue.apphome", home );
    
    if ( home == null )
    {
      // With neither property set, the home is ./, so relative names resolve against the working
      // directory.
      home = GLUE_APPHOME;
    }
    
    if ( !home.endsWith( File.separator ) )
    {
      home = home + File.separator;
    }
    
    return home;
  }
  
}
