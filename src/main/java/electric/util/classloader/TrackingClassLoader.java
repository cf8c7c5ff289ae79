package electric.util.classloader;

import electric.util.Context;
import electric.util.array.ArrayUtil;
import electric.util.classloader.filters.IClassFilter;
import electric.util.classpath.IClassPathSource;
import electric.util.io.Streams;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This ClassLoader is responsible for loading classes and resources from
 * directories or jar files. As this class loader reads it will keep track of all
 * jar files and directories that contain data and a parent ClassLoader can use
 * this information to determine which child classloader may be responsible for
 * loading a resource.
 *
 */
public class TrackingClassLoader extends ClassLoader implements ILoggingConstants
{
  private static final String CLASS_LOADERS = "classloaders";
  
  // classpath source
  private IClassPathSource classPathSource;

  // cache of classes that have been loaded
  private Hashtable classCache = new Hashtable();

  /**
   * Names whose lookup on this loader's own classpath failed. The map is replaced whenever
   * getClassPath sees a different classpath array.
   */
  private Hashtable classNotFoundCache = new Hashtable();

  /**
   * Compared by reference, not by content. A source that edits the same array in place never
   * clears the failure cache.
   */
  private String[] previousClasspath = null;

  /**
   * Absolute paths of directory files read by this loader. Duplicates are allowed.
   */
  private Vector fileCache = new Vector();

  // parent classloader
  private ClassLoader parent;

  /**
   * Archive paths that supplied at least one resource. On each addition the array is replaced
   * rather than grown in place.
   */
  private String[] archivesInUse = {};
  
  /**
   * Class names accepted by any filter are tried on the parent first. Null means no filtering.
   */
  private IClassFilter[] filters;

  /**
   * <p>
   * Create a new instance of TrackingClassLoader
   * </p>
   * 
   * @param source
   */
  public TrackingClassLoader( IClassPathSource source )
  {
    this( source, null, null );
  }

  public TrackingClassLoader( IClassPathSource source, IClassFilter[] filters )
  {
    this( source, null, filters );
  }

  /**
   * <p>
   * Create a new instance of TrackingClassLoader with a parent.
   * </p>
   * 
   * @param source
   * @param parent
   */
  public TrackingClassLoader( IClassPathSource source, ClassLoader parent )
  {
    this( source, parent, null );
  }  
  
  public TrackingClassLoader( IClassPathSource classPathSource, ClassLoader parent, IClassFilter[] filters )
  {
    this.parent = parent;
    this.classPathSource = classPathSource;
    this.filters = filters;
  }

  /**
   * <p>
   * Returns true if this classloader or its parent is using any of the files.
   * </p>
   */
  public boolean usesFiles( File[] files )
  {
    // An empty or null request answers false without asking the parent.
    if ( files == null || files.length == 0 )
    {
      return false;
    }

    // check self
    for ( int i = 0; i < files.length; i++ )
    {
      String path = files[ i ].getAbsolutePath();

      if ( ArrayUtil.contains( path, archivesInUse ) )
      {
        return true;
      }

      if ( fileCache.contains( path ) )
      {
        return true;
      }
    }

    // A null parent, or one without a public usesFiles(File[]), ends in the catch and gives false.
    try
    {
      // see if parent is a TrackingClassLoader
      Class class_ = parent.getClass();
      // The File[] class is looked up once and kept in a static field.
      Method method = class_.getMethod( "usesFiles", new Class[] { fileArrayClass == null ? fileArrayClass = classForName( "[Ljava.io.File;") : fileArrayClass } );

      return ( ( Boolean ) method.invoke( parent, new Object[] { files } ) ).booleanValue();
    } catch ( Exception e )
    {
    }

    return false;
  }

  /**
   * <p>
   * Helper to check to see if the class path has been changed.
   * </p>
   * <p>
   * 
   * @return the classpath
   */
  private synchronized String[] getClassPath()
  {
    // The source is asked on every call. If it returns a new array each time, the failure cache is
    // reset on every lookup.
    String[] curr = classPathSource.getClassPath();

    if ( previousClasspath == null )
    {
      // first time everything is new
      previousClasspath = curr;

      return curr;
    }

    if ( previousClasspath == curr )
    {
      return curr;
    }

    classNotFoundCache = new Hashtable();

    previousClasspath = curr;

    return curr;
  } 

  /**
   * <p>
   * Load the specified class.
   * </p>
   * 
   * @return the loaded class
   * @param className
   *          the name of the class to load
   */
  public Class loadClass( String className ) throws ClassNotFoundException
  {
    //try system loader first, always
    if ( className.startsWith( "java." ) || className.startsWith( "javax." ) || className.startsWith( "sun.") )
    {
      //system class
      try
      {
        return ClassLoader.getSystemClassLoader().loadClass( className );
      }
      catch ( Exception e )
      {}
    }

    Class class_;

    // see if we've already loaded the class
    if ( ( class_ = ( Class ) classCache.get( className ) ) != null )
    {
      return class_;
    }
    
    //filter this guy?
    if ( filters != null )
    {
      // Only the first accepting filter matters. If the parent cannot supply the class, the normal
      // search below still runs.
      for ( int i = 0; i < filters.length; i++ )
      {
        if  ( filters[ i ].accept( className ) )
        {
          class_ = loadFromParent( className );
          
          if ( class_ != null )
          {
            return class_;
          }
          
          break;
        }
      }
    }

    // first try our classpath
    getClassPath();
    if ( !classNotFoundCache.containsKey( className ) && ( ( class_ = loadFromClasspath( className ) ) != null ) )
    {
      return class_;
    }

    // remember failure
    classNotFoundCache.put( className, className );
    
    //deterime context classloader
    ClassLoader contextClassLoader = ClassLoaders.getContextClassLoader();
    
    //try context classloader?
    if ( ( contextClassLoader != null ) && ( contextClassLoader != this ) )
    {
      try
      {
        return contextClassLoader.loadClass( className );
      }
      catch ( Exception e )
      {
      }
    }

    // try parent?
    if ( ( class_ = loadFromParent( className ) ) != null )
    {
      return class_;
    }

    // try system classloader last
    // Throws ClassNotFoundException when every earlier source has failed.
    return ClassLoader.getSystemClassLoader().loadClass( className );
  }

  protected Class findClass( String className ) throws ClassNotFoundException
  {
    // Routes findClass through the same search order as loadClass.
    return loadClass( className );
  }
  
  /**
   * <p>
   * Try to load a class from the parent classloader if it exists, but avoid
   * scanning the parent's classpath, if the parent is a TrackingClassLoader.
   * </p>
   * 
   * @param className
   * @return the loaded class or null if not available from our parent
   */
  private Class loadFromParent( String className )
  {
    if ( parent == null )
    {
      return null;
    }

    Class class_ = null;

    try
    {
      // see if parent is a TrackingClassLoader
      if ( parent.getClass().getName().equals( getClass().getName() ) )
      {
        try
        {
          Class cl = parent.getClass();
          Method method = cl.getMethod( "loadFromClasspath", new Class[] { stringClass == null ? stringClass =  classForName( "java.lang.String" ) : stringClass } );

          class_ = ( Class ) method.invoke( parent, new Object[] { className } );
      
          if ( class_ == null )
          {
            return null;
          }
        } catch ( Exception e )
        {
          // A failed reflective call yields null and does not fall back to parent.loadClass.
          return null;
        }
      } else
      {
        class_ = parent.loadClass( className );
      }

      // if loaded from loader itself remember it so thread context loader can find it
      if ( class_.getClassLoader() == parent )
      {
        storeClassLoader( parent );
      }
    } catch ( ClassNotFoundException e )
    {
    }

    return class_;
  }

  /**
   * <p>
   * Load the class from the classpath.
   * </p>
   * 
   * @return the loaded class or null if not found
   */
  public synchronized Class loadFromClasspath( String className )
  {
    // is this already class loaded?
    Class class_ = ( Class ) classCache.get( className );
    
    if ( class_ != null )
    {
      return class_;
    }

    // load as resource
    String classFile = toClassFile( className );

    byte[] classData = getResourceBytes( classFile );

    if ( classData == null )
    {
      return null;
    }

    // define class
    class_ = defineClass( className.replace( '/', '.' ), classData, 0, classData.length );

    // add to our cache
    classCache.put( className, class_ );

    // remember this classloader
    storeClassLoader( this );

    return class_;
  }

  /**
   * <p>
   * Save a particular classloader that has been accessed by the owner thread.
   * This is used later by the context class loader and threads managed in a,
   * thread pool.
   * </p>
   * 
   * @param classLoader
   */
  private final void storeClassLoader( ClassLoader classLoader )
  {
    // Nothing is recorded unless the thread context already holds a Vector under "classloaders".
    // Each loader is added at most once.
    Vector classLoaders = ( Vector ) Context.thread().getProperty( CLASS_LOADERS );

    if ( classLoaders != null )
    {
      if ( !classLoaders.contains( classLoader ) )
      {
        classLoaders.addElement( classLoader );
      }
    }
  }

  /**
   * <p>
   * Translate the class name into a class filename.
   * </p>
   * 
   * @return the class file
   * @param className
   */
  private static String toClassFile( String className )
  {
    // For example, "a.b.C" becomes "a/b/C.class".
    return className.replace( '.', '/' ) + ".class";
  }
  
  public URL getResource( String name )
  { 
    // search the class path
    String[] classPath = getClassPath();
   
    if ( classPath == null )
    {
      return null;
    }
    
    //ensure we have / as separator
    name = name.replace('\\', '/');
    
    for ( int i = 0; i < classPath.length; i++)
    {
      // Existence is probed by opening and closing a URL stream. Any Throwable skips to the next
      // entry.
      if ( isArchive( classPath[ i ] ) )
      { 
        try
        {
          String jarName = classPath[ i ];
          
          //ensure / as separator
          jarName = jarName.replace('\\', '/');
          
          //determine path to resource
          String path = new StringBuffer().append("jar:").append( new File( jarName ).toURI().toURL().toString() ).append("!/").append(name).toString();
          
          URL url = new URL( path);
          
          //see if resource exists
          url.openStream().close();
          
          return url;
        }
        catch ( Throwable t )
        {
          //skip this one
        }
      }
      else
      {
        try 
        {
          String dir = classPath[ i ];
          
          String path = new StringBuffer().append("file:").append( dir ).append("/").append( name ).toString();
          
          //use url connections to determine existence of file
          URL url = new URL( path );
          url.openStream().close();
          
          return new URL( url.toString() );
        }
        catch ( Throwable t )
        {
          //skip to next one
        }
      }
    }
    
    // The resource name shares the map used for class lookup failures.
    classNotFoundCache.put( name, name );
    
    // Search order after the classpath: parent, then this class's own loader, then the system
    // loader if that loader is null.
    if ( parent != null )
    {
      return parent.getResource( name );
    }
    
    //determine loader used to load this class
    ClassLoader loader = getClass().getClassLoader();
    
    if ( loader == null )
    {
      loader = ClassLoader.getSystemClassLoader();
    }
    
    return loader.getResource( name );
  }
  
  
  /**
   * The whole resource is read into memory, so the returned stream holds no file open.
   */
  public InputStream getResourceAsStream( String name )
  {
    // search the class path
    byte[] data = getResourceBytes( name );

    if ( data != null )
    {
      return new ByteArrayInputStream( data );
    }

    if ( parent != null )
    {
      InputStream in = parent.getResourceAsStream( name );
      if ( in != null ) return in;
    }
    
    //determine loader used to load this class
    ClassLoader loader = getClass().getClassLoader();
    
    if ( loader == null )
    {
      loader = ClassLoader.getSystemClassLoader();
    }
    
    return loader.getResourceAsStream( name );
  }

  /**
   * <p>
   * Load a named resource.
   * </p>
   * 
   * @param name
   *          name of resource requested
   * @return the resource bytes
   */
  protected byte[] getResourceBytes( String name )
  {
    // search the class path
    String[] classPath = getClassPath();

    if ( classPath != null )
    {
      // The first classpath entry that returns data wins.
      for ( int i = 0; i < classPath.length; i++ )
      {
        byte[] data = null;

        if ( isArchive( classPath[ i ] ) )
        {
          data = loadFromArchive( name, classPath[ i ] );
        } else
        {
          data = loadFromDirectory( name, classPath[ i ] );
        }

        if ( data != null )
        {
          return data;
        }
      }
    }

    if ( Log.isLogging( CLASSLOADER_EVENT ) )
    {
      Log.log( CLASSLOADER_EVENT, "unable to find resource " + name + " in classloader " + this );
    }

    return null;
  }

  /**
   * <p>
   * Helper to determine if the path is an archive file.
   * </p>
   * 
   * @return true if the path is an archive file.
   */
  private boolean isArchive( String path )
  {
    String lcpath = path.toLowerCase();
    // Checked case-insensitively. Any other path is treated as a directory.
    return lcpath.endsWith( ".jar" ) || lcpath.endsWith( ".ear" ) || lcpath.endsWith( ".zip" ) || lcpath.endsWith( ".war" );
  }

  /**
   * <p>
   * Load the named resource from a jar file
   * </p>
   * 
   * @param name
   *          resource to load
   * @param path
   *          path of the archive
   * @return the resource bytes or null if not found
   */
  private byte[] loadFromArchive( String name, String path )
  {
    ZipFile zipFile = null;

    try
    {
      // The archive is opened and closed on every lookup.
      zipFile = new ZipFile( path );
      ZipEntry zipEntry = zipFile.getEntry( name );
      
      byte[] data = null;

      if ( zipEntry == null )
      {
        //try converting name
        zipEntry = zipFile.getEntry( name.replace('/','\\' ) );
      }
      
      data = Streams.readFully( zipFile.getInputStream( zipEntry ), (int) zipEntry.getSize() );

      if ( Log.isLogging( CLASSLOADER_EVENT ) )
      {
        Log.log( CLASSLOADER_EVENT, "loaded resource " + name + " from " + zipFile.getName() );
      }

      // cache off this jarfile
      if ( !ArrayUtil.contains( path, archivesInUse ) )
      {
        // Recorded only after a successful read.
        archivesInUse = ( String[] ) ArrayUtil.addElement( archivesInUse, path );
      }

      return data;
    } catch ( Exception e )
    {
      return null;
    } finally
    {
      if ( zipFile != null )
      {
        try
        {
          zipFile.close();
        } catch ( IOException ignore )
        {}
      }
    }
  }

  /**
   * <p>
   * Load the named resource from a directory
   * </p>
   * 
   * @param name
   *          resource to load
   * @param path
   *          path of the directory
   * @return the resource bytes or null if not found
   */
  private byte[] loadFromDirectory( String name, String path )
  {
    File file = new File( path, name );

    if ( !file.exists() )
    {
      return null;
    }
    else
    {
      if ( Log.isLogging( CLASSLOADER_EVENT ) )
      {
        Log.log( CLASSLOADER_EVENT, "loaded resource " + name + " from " + file.getAbsolutePath() );
      }

      // cache off this file
      fileCache.addElement( file.getAbsolutePath() );
    }
    
    try
    {
      return Streams.readFully( file );
    } catch ( IOException ex )
    {
      return null;
    }
  }

  public String toString()
  {
    // Calling getClassPath here can also reset the failure cache.
    String[] currClasspath = getClassPath();

    StringBuffer buffer = new StringBuffer();
    buffer.append( "TrackingClassLoader( " );

    if ( currClasspath != null )
    {
      for ( int i = 0; i < currClasspath.length; i++ )
      {
        if ( i != 0 )
        {
          buffer.append( ", " );
        }

        buffer.append( currClasspath[ i ] );
      }
    }

    buffer.append( " )" );

    return buffer.toString();
  }
  
  static Class fileArrayClass;
  
  static Class stringClass;
  
  static Class classForName( String name )
  {
    try
    {
      return Class.forName( name );
    }
    catch ( ClassNotFoundException e )
    {
      // A missing core class is reported as an Error rather than a checked exception.
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }
}
