/*
 * Accepts a name whose last characters equal one of the extensions, ignoring case; the directory
 * argument is not consulted.
 */
package electric.util.directory.filters;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that end with one of the given extensions, e.g. ".xml", in any case.
 */
public final class ExtensionFilter implements FilenameFilter
{
  private String[] extensions;

  public ExtensionFilter( String[] extensions )
  {
    this.extensions = extensions;
  }

  public boolean accept( File dir, String name )
  {
    for( int i = 0; i < extensions.length; i++ )
      if( name.regionMatches( true, name.length() - extensions[ i ].length(), extensions[ i ], 0, extensions[ i ].length() ) )
        return true;

    return false;
  }
}
