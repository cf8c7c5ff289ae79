/*
 * Hides where application files come from; FileSystemLoader reads a file system, and ArchiveLoader
 * reads servlet context resources.
 */
package electric.util.fileloader;

import java.io.IOException;

/**
 * Reads the files of an application, from a file system or from an archive.
 */
public interface IFileLoader
{
  boolean exists( String path );

  /**
   * True if the files can change while the application runs, so monitors make sense.
   */
  boolean isFileSourceHotDeployable();

  /**
   * The entries of a directory.
   */
  IFileEntry[] getEntries( String directory ) throws IOException;

  /**
   * Implementations throw FileNotFoundException when the path does not exist.
   */
  IFileEntry getEntry( String path ) throws IOException;
}
