/*
 * Wraps two monitored roots, one for class files and one for lib archives, and passes each file
 * event to every class path listener in array order. The constructor only builds the roots and
 * subscribes to them; nothing is watched until start is called. cycle checks both roots at once,
 * classes first.
 */
package electric.application.web.classes;

import electric.util.classpath.IClassPathEventListener;
import electric.util.directory.filters.ExtensionFilter;
import electric.util.directory.monitored.IFileEventListener;
import electric.util.directory.monitored.MonitoredRoot;

import java.io.File;

/**
 * Watches the class files under WEB-INF/classes and the archives under WEB-INF/lib, and tells
 * the class path listeners, in their order, which were added, removed or modified.
 */
public final class ClassMonitor implements IFileEventListener, IClassConstants
{
  /**
   * Kept as the caller's array, not copied; every event goes to all the listeners in index order.
   */
  private IClassPathEventListener[] listeners;
  private MonitoredRoot classes;
  private MonitoredRoot lib;

  /**
   * The files already there are not reported.
   */
  public ClassMonitor( String webInfRoot, IClassPathEventListener[] listeners )
  {
    this.listeners = listeners;
    // The extension filters limit classes to .class files and lib to .jar and .zip files.
    classes = new MonitoredRoot( new File( webInfRoot, "classes" ), true, false, new ExtensionFilter( CLASS_EXTENSIONS ), true );
    lib = new MonitoredRoot( new File( webInfRoot, "lib" ), true, false, new ExtensionFilter( LIB_EXTENSIONS ), true );
    classes.addEventListener( this );
    lib.addEventListener( this );
  }

  public void start()
  {
    classes.start();
    lib.start();
  }

  public void stop()
  {
    classes.stop();
    lib.stop();
  }

  public void cycle()
  {
    classes.cycle();
    lib.cycle();
  }

  public void filesAdded( File[] files )
  {
    // Events from both roots reach the same listener method, so a listener tells a class file from
    // a jar only by the file itself.
    for( int i = 0; i < listeners.length; i++ )
      listeners[ i ].classesAdded( files );
  }

  public void filesRemoved( File[] files )
  {
    for( int i = 0; i < listeners.length; i++ )
      listeners[ i ].classesRemoved( files );
  }

  public void filesModified( File[] files )
  {
    for( int i = 0; i < listeners.length; i++ )
      listeners[ i ].classesModified( files );
  }
}
