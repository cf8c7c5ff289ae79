/*
 * Loads a WebApplication through a new TrackingClassLoader built over the WEB-INF class path and
 * drives its start and stop by reflection, so its classes can be dropped and loaded again. When
 * hot deploy is on, the constructor starts a ClassMonitor that reports WEB-INF class changes both
 * to the class path source and to this monitor. getApplication creates the instance and its loader
 * on demand; stop clears the instance, so the next start builds both afresh. The three listener
 * callbacks map added, removed and modified files onto a start retry, a stop or a restart, all
 * sharing the mode field.
 */
package electric.application.web;

import electric.application.web.classes.ClassManager;
import electric.application.web.classes.ClassMonitor;
import electric.application.web.classes.IClassConstants;
import electric.application.web.config.ConfigMonitor;
import electric.glue.IGLUELoggingConstants;
import electric.util.classloader.ClassLoaders;
import electric.util.classloader.TrackingClassLoader;
import electric.util.classloader.filters.IClassFilter;
import electric.util.classpath.ClassPathSource;
import electric.util.classpath.IClassPathEventListener;
import electric.util.log.Log;
import electric.util.thread.IdleTask;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * This class starts and stops a WebApplication in a new class loader. This enables
 * WebApplications to be stopped, re-started for hot deployment
 */

public final class WebAppMonitor implements IStateConstants, IClassPathEventListener, IClassConstants, IGLUELoggingConstants
{
  private ClassMonitor                    classPathMonitor;
  private ClassPathSource                 classPathSource;
  private TrackingClassLoader             classLoader;
  private String                          appPath;
  private String                          appURL;
  private Object                          application;
  /**
   * Starts STOPPED; start() sets STARTING before loading and LIVE only once the application's
   * start returned, and stop() resets it to STOPPED.
   */
  private int                             mode = STOPPED;
  private boolean                         shouldMonitor = true;
  private ConfigMonitor                   configMonitor;

  public WebAppMonitor( File file, String appURL )
    throws IOException
  {
    this.appURL = appURL;
    // The canonical path resolves relative parts; the trailing separator lets WEB-INF be appended
    // directly, e.g. /apps/x becomes /apps/x/ and then /apps/x/WEB-INF/.
    appPath = file.getCanonicalPath();
    if ( !appPath.endsWith( File.separator ) )
    {
      appPath += File.separator;
    }
    
    String webInfPath = appPath + "WEB-INF" + File.separator;
    // Created once per monitor and reused by every class loader that getApplication builds later.
    classPathSource = ClassManager.newClassPathSource( webInfPath );
    if ( WebApplication.isHotDeploy() )    
    {
      classPathMonitor = new ClassMonitor( webInfPath, new IClassPathEventListener[] { classPathSource, this } );
      classPathMonitor.start();
      // Started and stopped together with the application inside start and stop; it stays null
      // when hot deploy is off.
      configMonitor = new ConfigMonitor( this, webInfPath );
    }
  }

  /**
   * Synchronized so that concurrent callers share one instance and one loader; a cached instance
   * is returned as is.
   */
  private synchronized Object getApplication()
    throws Exception
  {
    if ( application != null )
    {
      return application;
    }
    else
    {
      // A fresh loader on each build keeps classes from a previous run from being reused; no class
      // filters are applied.
      classLoader = new TrackingClassLoader( classPathSource, new IClassFilter[0] );
     
      Class applicationClass = classLoader.loadClass( WebApplication.class.getName() );
      
      // the class was not loaded by the tracking class loader, so it cannot be hot deployed
      if ( !applicationClass.getClassLoader().equals( classLoader ) )
      {
        shouldMonitor = false;
        // Falls back to WebApplication as seen by this class's own loader and caches it; with
        // shouldMonitor false, removed and modified files no longer stop or restart the
        // application.
        applicationClass = webApplicationClass == null ? webApplicationClass = classForName( "electric.application.web.WebApplication" ) : webApplicationClass;
      }

      // Picks the (String, String) constructor and passes appPath and appURL, matching
      // WebApplication(String name, String appURL).
      application = applicationClass.getConstructor( new Class[]{ stringClass == null ? stringClass = classForName( "java.lang.String" ) : stringClass, stringClass == null ? stringClass = classForName( "java.lang.String" ) : stringClass }  ).newInstance( new Object[]{ appPath, appURL } );
    }
    
    return application;
  }
  
  public void start()
    throws Exception
  {
    // Set before loading: if start throws, mode stays STARTING and classesAdded retries start() on
    // the next added files.
    mode = STARTING;
    Object application = getApplication();
  
    // Reflection is needed because the instance's class may come from another loader and so cannot
    // be cast to this class's WebApplication type.
    Method method = application.getClass().getMethod( "start", new Class[0]  );
  
    ClassLoader originalClassLoader = ClassLoaders.getContextClassLoader();
    // Code run by the application's start sees the tracking loader as context loader; the finally
    // restores the caller's loader even if invoke throws.
    ClassLoaders.setContextClassLoader( classLoader );
    try
    {
      method.invoke( application, new Object[0] );
      if ( configMonitor != null )
      {
        configMonitor.start();
      }
    }
    finally
    {
      ClassLoaders.setContextClassLoader( originalClassLoader );
    }
    mode = LIVE;
  }

  public void stop()
    throws Exception
  {
    // Only a LIVE application gets its stop invoked; in any other mode the method just resets the
    // fields.
    if ( mode == LIVE )
    {
      Method method = application.getClass().getMethod( "stop", new Class[0]  );
  
      ClassLoader originalClassLoader = ClassLoaders.getContextClassLoader();
      ClassLoaders.setContextClassLoader( classLoader );
      try
      {
        method.invoke( application, new Object[0] );
        if ( configMonitor != null )
        {
          configMonitor.stop();
        }
      }
      finally
      {
        ClassLoaders.setContextClassLoader( originalClassLoader );
      }
    }
    mode = STOPPED;
    // Dropping the instance makes the next getApplication build a new loader, which is how changed
    // classes get picked up.
    application = null;
  }
  
  public void restart()
    throws Exception
  {
    IdleTask task = new IdleTask();
    stop();
    start();
    
    task.stop();

  }

  // IClassPathEventListener interface
  public void classesAdded( File[] files ) 
  {
    // A LIVE or STOPPED application ignores added files; only a failed start is retried here.
    if ( mode == STARTING )
    {
      try
      {
        start();
      }
      catch ( Exception e )
      {
        if ( Log.isLogging( ERROR_EVENT ) )
        {
          Log.log( ERROR_EVENT, "could not start application", e );
        }
      }
    }
  }

  public void classesRemoved( File[]  files )
  {
    //only stop the application if one of the files removed is
    //referenced by the class loader that this application is running
    //under
    
    if ( shouldMonitor && classLoader.usesFiles( files ) )
    {
      try
      {
        stop();
      }
      catch ( Exception e )
      {
        if ( Log.isLogging( ERROR_EVENT ) )
        {
          Log.log( ERROR_EVENT, "could not stop application", e );
        }
      }
    }
  }

  public void classesModified( File[]  files ) 
  {
    try
    {
      // Restarts only when the application class came from the tracking loader.
      if ( shouldMonitor )
      {
        restart();
      }
    }
    catch ( Exception e )
    {
      if ( Log.isLogging( ERROR_EVENT ) )
      {
        Log.log( ERROR_EVENT, "could not restart application", e );
      }
    }
  }

  static Class webApplicationClass;
  static Class stringClass;
  
  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the lazy class
   * lookups above need no throws clause.
   */
  static Class classForName( String name )
  {
    try
    {
      return Class.forName( name );
    }
    catch( ClassNotFoundException e )
    {
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }
 }
