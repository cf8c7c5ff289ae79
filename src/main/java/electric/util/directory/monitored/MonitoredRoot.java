/*
 * Drives MonitoredDirectory scans and turns their results into listener events. Each cycle runs
 * under the root's lock, scans the whole tree into three fresh vectors and calls every listener
 * with the non-empty ones: added, then removed, then modified. start runs a daemon thread that
 * sleeps for the sync cycle and then cycles. stop clears the thread field, and the thread exits
 * when it next wakes, without another cycle. MonitoredDirectory reads recursive, directories and
 * filter during its scans.
 */
package electric.util.directory.monitored;

import electric.util.array.ArrayUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Vector;

/**
 * Watches the files of a directory that pass a filter. Each cycle compares them with the last one
 * and tells the listeners which were added, removed or modified. After start() a daemon thread
 * cycles every sync cycle until stop().
 */
public final class MonitoredRoot implements Runnable
{
  /**
   * Static, so one setting applies to every root; it is read before each sleep, so a change takes
   * effect from the next wait.
   */
  private static long syncCycle = 2000;

  boolean recursive;
  boolean directories;
  FilenameFilter filter;
  private MonitoredDirectory root;
  /**
   * Reassigned on each add or clear, and read only inside the synchronized cycle.
   */
  private IFileEventListener[] listeners = new IFileEventListener[ 0 ];
  private Thread thread;

  /**
   * Takes no first scan: the first cycle reports the files already there as added.
   */
  public MonitoredRoot( File directory, boolean recursive, boolean directories, FilenameFilter filter )
  {
    this( directory, recursive, directories, filter, false );
  }

  /**
   * @param recursive also watch the subdirectories
   * @param directories report directories that pass the filter like files
   * @param snapshot take the first scan now, so the files already there are never reported
   */
  public MonitoredRoot( File directory, boolean recursive, boolean directories, FilenameFilter filter, boolean snapshot )
  {
    this.recursive = recursive;
    this.directories = directories;
    this.filter = filter;
    root = new MonitoredDirectory( this, directory );

    // No listener can be registered yet, so the events of this first scan reach nobody and only
    // set the baseline.
    if( snapshot )
      cycle();
  }

  /**
   * Sets the time between two cycles of a started root, in milliseconds.
   */
  public static void setSyncCycle( long millis )
  {
    syncCycle = millis;
  }

  public MonitoredDirectory getRoot()
  {
    return root;
  }

  public synchronized void addEventListener( IFileEventListener listener )
  {
    listeners = (IFileEventListener[]) ArrayUtil.addElement( listeners, listener );
  }

  public synchronized void removeAllListeners()
  {
    listeners = new IFileEventListener[ 0 ];
  }

  public synchronized void start()
  {
    // A second start while running does nothing; after stop the field is null again, so start
    // makes a new thread.
    if( thread != null )
      return;

    thread = new Thread( this, "MonitoredRoot" );
    thread.setDaemon( true );
    thread.start();
  }

  /**
   * Ends the cycles; a cycle already running finishes.
   */
  public synchronized void stop()
  {
    thread = null;
  }

  public void run()
  {
    while( true )
    {
      try
      {
        // An interrupt only cuts the wait short; the lock check and cycle still follow.
        Thread.sleep( syncCycle );
      }
      catch( InterruptedException e )
      {
      }

      synchronized( this )
      {
        // The identity check ends the thread after stop. If stop and start both happen within one
        // sleep, it also ends the older thread, leaving only the newest one running.
        if( thread != Thread.currentThread() )
          return;

        cycle();
      }
    }
  }

  /**
   * Scans now and tells the listeners of the changes.
   */
  public synchronized void cycle()
  {
    Vector added = new Vector(), removed = new Vector(), modified = new Vector();
    root.scan( added, removed, modified );

    // Each listener gets its own new array for each kind of change.
    for( int i = 0; i < listeners.length; i++ )
    {
      if( !added.isEmpty() )
        listeners[ i ].filesAdded( toArray( added ) );

      if( !removed.isEmpty() )
        listeners[ i ].filesRemoved( toArray( removed ) );

      if( !modified.isEmpty() )
        listeners[ i ].filesModified( toArray( modified ) );
    }
  }

  private static File[] toArray( Vector files )
  {
    File[] array = new File[ files.size() ];
    files.copyInto( array );
    return array;
  }
}
