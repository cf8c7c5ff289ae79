/*
 * Keeps one directory's last scan and compares each new scan with it. scan lists the directory and
 * records each passing file's last-modified time. New files go to added, changed times to
 * modified, and files missing since the last scan to removed. The three vectors come from
 * MonitoredRoot.cycle and are shared by the whole recursive walk, which scans subdirectories depth
 * first. The maps are replaced wholesale at the end, so the next scan compares against this one.
 */
package electric.util.directory.monitored;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One directory of a MonitoredRoot: the last-modified time of each file it passed, and, when the
 * root is recursive, a MonitoredDirectory for each subdirectory.
 */
public final class MonitoredDirectory
{
  private MonitoredRoot root;
  private File directory;
  /**
   * Holds only the files seen in the last scan; seenFiles replaces it at the end of each scan.
   */
  private Hashtable files = new Hashtable(); // File -> Long
  private Hashtable subDirectories = new Hashtable(); // name -> MonitoredDirectory
  /**
   * Names are only ever added here, so a removed subdirectory stays ignored even if it reappears.
   */
  private Vector removedNames = new Vector();

  MonitoredDirectory( MonitoredRoot root, File directory )
  {
    this.root = root;
    this.directory = directory;
  }

  /**
   * Stops tracking the named subdirectory, now and in later cycles.
   */
  public void removeSubDirectory( String name )
  {
    subDirectories.remove( name );
    removedNames.addElement( name );
  }

  /**
   * Compares the directory with the last scan and adds the differences to the three lists; a
   * directory that is gone reports all its files removed.
   */
  void scan( Vector added, Vector removed, Vector modified )
  {
    String[] names = directory.list();
    Hashtable seenFiles = new Hashtable();
    Hashtable seenDirectories = new Hashtable();

    // A directory that no longer exists lists null, so the loop runs zero times and every file
    // from the last scan is reported removed below.
    for( int i = 0; names != null && i < names.length; i++ )
    {
      File file = new File( directory, names[ i ] );

      if( file.isDirectory() )
      {
        if( root.recursive && !removedNames.contains( names[ i ] ) )
        {
          MonitoredDirectory subDirectory = (MonitoredDirectory) subDirectories.get( names[ i ] );

          // A new subdirectory starts with empty maps, so all its passing files come back as
          // added.
          if( subDirectory == null )
            subDirectory = new MonitoredDirectory( root, file );

          subDirectory.scan( added, removed, modified );
          seenDirectories.put( names[ i ], subDirectory );
        }

        // With directories false, a directory goes no further and is never reported itself; with
        // it true, it falls through to the filter like a file.
        if( !root.directories )
          continue;
      }

      if( root.filter != null && !root.filter.accept( directory, names[ i ] ) )
        continue;

      Long time = new Long( file.lastModified() );
      Long before = (Long) files.get( file );

      if( before == null )
        added.addElement( file );
      else if( !before.equals( time ) )
        modified.addElement( file );

      seenFiles.put( file, time );
    }

    for( Enumeration e = files.keys(); e.hasMoreElements(); )
    {
      Object file = e.nextElement();

      if( !seenFiles.containsKey( file ) )
        removed.addElement( file );
    }

    // A subdirectory from the last scan that is not seen now is scanned once more, so its vanished
    // files are reported removed, and then it is dropped.
    for( Enumeration e = subDirectories.keys(); e.hasMoreElements(); )
    {
      Object name = e.nextElement();

      if( !seenDirectories.containsKey( name ) )
        ((MonitoredDirectory) subDirectories.get( name )).scan( added, removed, modified );
    }

    files = seenFiles;
    subDirectories = seenDirectories;
  }
}
