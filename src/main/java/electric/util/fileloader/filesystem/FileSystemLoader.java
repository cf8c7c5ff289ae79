/*
 * Implements IFileLoader directly over java.io.File, treating every path as a file system path.
 * Entries wrap a File and ask it on every call, so isDirectory reflects the disk when it is asked.
 * Hot deployment is reported as possible because files on disk can change while the application
 * runs.
 */
package electric.util.fileloader.filesystem;

import electric.util.fileloader.IFileEntry;
import electric.util.fileloader.IFileLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads application files from the file system.
 */
public final class FileSystemLoader implements IFileLoader
{
  public boolean exists( String path )
  {
    return new File( path ).exists();
  }

  public boolean isFileSourceHotDeployable()
  {
    return true;
  }

  public IFileEntry[] getEntries( String directory ) throws IOException
  {
    File[] files = new File( directory ).listFiles();

    // listFiles returns null when the path is not a directory or cannot be read; both cases become
    // FileNotFoundException.
    if( files == null )
      throw new FileNotFoundException( "unable to list directory " + directory );

    IFileEntry[] entries = new IFileEntry[ files.length ];

    for( int i = 0; i < files.length; i++ )
      entries[ i ] = new Entry( files[ i ] );

    return entries;
  }

  public IFileEntry getEntry( String path ) throws IOException
  {
    File file = new File( path );

    if( !file.exists() )
      throw new FileNotFoundException( path );

    return new Entry( file );
  }

  private static final class Entry implements IFileEntry
  {
    private File file;

    Entry( File file )
    {
      this.file = file;
    }

    public String getName()
    {
      return file.getName();
    }

    public String getAbsolutePath()
    {
      return file.getAbsolutePath();
    }

    public boolean isDirectory()
    {
      return file.isDirectory();
    }

    public InputStream openStream() throws IOException
    {
      // Each call opens a new stream, which the caller has to close.
      return new FileInputStream( file );
    }
  }
}
