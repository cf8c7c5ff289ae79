/*
 * Accepts only the exact name given, with case counting, in any directory.
 */
package electric.util.directory.filters;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts one file name, e.g. "web.xml".
 */
public final class NameFilter implements FilenameFilter
{
  private String name;

  public NameFilter( String name )
  {
    this.name = name;
  }

  public boolean accept( File dir, String name )
  {
    // The dir argument plays no part.
    return this.name.equals( name );
  }
}
