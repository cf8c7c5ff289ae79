/*
 * One file or directory that a loader found, which can be named, tested and opened.
 */
package electric.util.fileloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file or directory of an IFileLoader.
 */
public interface IFileEntry
{
  String getName();

  String getAbsolutePath();

  boolean isDirectory();

  InputStream openStream() throws IOException;
}
