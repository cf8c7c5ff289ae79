/*
 * Provides static helpers over java.io.File for listing, deleting, copying and writing files. The
 * plain listFiles turns an unlistable directory into an empty array. The filtered listFiles,
 * delete and copyFiles all build on it, so a missing directory yields nothing rather than an
 * exception. copyFiles recurses through subdirectories and logs each file, and saveFile creates
 * parent directories before it writes.
 */
package electric.util.file;

import electric.util.array.ArrayUtil;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the tools and the applications.
 */
public final class FileUtil implements ILoggingConstants
{
  /**
   * The files and directories in a directory; none if it cannot be listed.
   */
  public static File[] listFiles( File directory )
  {
    File[] files = directory.listFiles();
    return files == null ? new File[ 0 ] : files;
  }

  /**
   * The files (not directories) in a directory that pass the filter, also from its subdirectories
   * if recursive.
   */
  public static File[] listFiles( File directory, boolean recursive, FilenameFilter filter )
  {
    File[] files = listFiles( directory );
    File[] result = new File[ 0 ];

    for( int i = 0; i < files.length; i++ )
      if( files[ i ].isDirectory() )
      {
        if( recursive )
          result = (File[]) ArrayUtil.addElements( result, listFiles( files[ i ], true, filter ) );
      }
      else if( filter == null || filter.accept( directory, files[ i ].getName() ) )
        result = (File[]) ArrayUtil.addElement( result, files[ i ] );

    return result;
  }

  /**
   * Deletes the files in a directory that pass the filter, also in its subdirectories if
   * recursive; the directories stay.
   */
  public static void delete( File directory, boolean recursive, FilenameFilter filter )
  {
    File[] files = listFiles( directory, recursive, filter );

    for( int i = 0; i < files.length; i++ )
      files[ i ].delete();
  }

  /**
   * Copies a directory tree into another, creating the directories it needs; each file copied is
   * logged as a FILE event.
   */
  public static void copyFiles( File from, File to ) throws IOException
  {
    File[] files = listFiles( from );
    // An unlistable source gives an empty listing, so only the target directory is created.
    to.mkdirs();

    for( int i = 0; i < files.length; i++ )
    {
      File target = new File( to, files[ i ].getName() );

      if( files[ i ].isDirectory() )
      {
        copyFiles( files[ i ], target );
        continue;
      }

      // The isLogging check avoids building the message string when FILE events are off.
      if( Log.isLogging( FILE_EVENT ) )
        Log.log( FILE_EVENT, "copy " + files[ i ] + " to " + target );

      InputStream in = new FileInputStream( files[ i ] );
      OutputStream out = new FileOutputStream( target );

      try
      {
        // transferTo copies until the end of the input; an existing target is overwritten, since
        // FileOutputStream truncates it.
        in.transferTo( out );
      }
      finally
      {
        in.close();
        out.close();
      }
    }
  }

  /**
   * Writes content to the file directory + name + extension; directory is "" or ends with a
   * separator.
   */
  public static void saveFile( String directory, String name, String content, String extension ) throws IOException
  {
    saveFile( directory, name, content, extension, null );
  }

  /**
   * Writes content to the file directory + name + extension and prints its name, e.g. "write
   * interface file out/IFoo.java" for the kind "interface".
   */
  public static void saveFile( String directory, String name, String content, String extension, String kind ) throws IOException
  {
    File file = new File( directory + name + extension );
    // The absolute form has a parent even for a bare name like "Foo.java", so mkdirs gets every
    // directory the path needs.
    File parent = file.getAbsoluteFile().getParentFile();

    if( parent != null )
      parent.mkdirs();

    // FileWriter writes in the platform's default encoding and replaces an existing file.
    FileWriter writer = new FileWriter( file );

    try
    {
      writer.write( content );
    }
    finally
    {
      writer.close();
    }

    // Printed only after the writer has closed, so the message follows a complete write; a null
    // kind gives "write file out/IFoo.java".
    System.out.println( "write " + (kind == null ? "" : kind + " ") + "file " + file );
  }
}
