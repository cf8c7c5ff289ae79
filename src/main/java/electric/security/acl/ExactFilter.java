/*
 * File name filter that accepts a directory and name only when their absolute, normalized path
 * equals one stored path.
 */
package electric.security.acl;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Path;

/**
 * Accepts one file only, named by its path; "a/./b.xml" and "a/b.xml" are the same file.
 */
public final class ExactFilter implements FilenameFilter
{
  private Path path;

  public ExactFilter( String filename )
  {
    // Relative names are resolved against the current working directory, both here and again in
    // accept.
    path = toPath( new File( filename ) );
  }

  public boolean accept( File dir, String name )
  {
    return path.equals( toPath( new File( dir, name ) ) );
  }

  private static Path toPath( File file )
  {
    return file.toPath().toAbsolutePath().normalize();
  }
}
