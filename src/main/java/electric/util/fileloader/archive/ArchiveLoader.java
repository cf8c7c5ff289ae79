/*
 * Adapts a ServletContext to IFileLoader so application files can be read through the container.
 * Before every lookup, backslashes in a path become forward slashes. Each entry is an inner Entry
 * holding a resource path, from which it derives its name and directory status and opens its
 * stream through the same context. Listing uses getResourcePaths and existence uses getResource.
 */
package electric.util.fileloader.archive;

import electric.util.fileloader.IFileEntry;
import electric.util.fileloader.IFileLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * Reads application files through a servlet context, for an application that its container
 * serves from an archive. Paths are the context's resource paths, e.g. "/WEB-INF/services/".
 */
public final class ArchiveLoader implements IFileLoader
{
  private ServletContext context;

  public ArchiveLoader( ServletContext context )
  {
    this.context = context;
  }

  public boolean exists( String path )
  {
    try
    {
      // getResource returns null when no resource exists at the path, which counts as absent; a
      // malformed path counts as absent too.
      return context.getResource( toResourcePath( path ) ) != null;
    }
    catch( MalformedURLException e )
    {
      return false;
    }
  }

  /**
   * An archive does not change while it runs.
   */
  public boolean isFileSourceHotDeployable()
  {
    return false;
  }

  public IFileEntry[] getEntries( String directory ) throws IOException
  {
    String path = toResourcePath( directory );
    // getResourcePaths expects a directory path ending in a slash, so one is added:
    // "/WEB-INF/services" becomes "/WEB-INF/services/".
    Set paths = context.getResourcePaths( path.endsWith( "/" ) ? path : path + "/" );

    // A null set means the context has no such directory.
    if( paths == null )
      throw new FileNotFoundException( "unable to list directory " + directory );

    IFileEntry[] entries = new IFileEntry[ paths.size() ];
    Iterator iterator = paths.iterator();

    // The set's iteration order decides the order of the entries.
    for( int i = 0; i < entries.length; i++ )
      entries[ i ] = new Entry( (String) iterator.next() );

    return entries;
  }

  public IFileEntry getEntry( String path ) throws IOException
  {
    if( !exists( path ) )
      throw new FileNotFoundException( path );

    // The path keeps the ending it was given, so a directory named without a trailing slash gives
    // an entry that reports itself as a file.
    return new Entry( toResourcePath( path ) );
  }

  private static String toResourcePath( String path )
  {
    return path.replace( '\\', '/' );
  }

  private final class Entry implements IFileEntry
  {
    private String path;

    Entry( String path )
    {
      this.path = path;
    }

    public String getName()
    {
      String name = getAbsolutePath();
      // For "/WEB-INF/services/" the absolute path is "/WEB-INF/services" and the name is
      // "services"; a path with no slash is its own name.
      return name.substring( name.lastIndexOf( '/' ) + 1 );
    }

    /**
     * The resource path without the slash that ends a directory's.
     */
    public String getAbsolutePath()
    {
      return isDirectory() ? path.substring( 0, path.length() - 1 ) : path;
    }

    public boolean isDirectory()
    {
      // Directories are recognized only by the trailing slash that getResourcePaths puts on
      // subdirectory paths.
      return path.endsWith( "/" );
    }

    public InputStream openStream() throws IOException
    {
      InputStream in = context.getResourceAsStream( path );

      if( in == null )
        throw new FileNotFoundException( path );

      return in;
    }
  }
}
