/*
 * Finds the javadoc of an interface by loading its .java source through ClassLoaders, taking the
 * last doc comment before the interface declaration, and caching the outcome for each class.
 * getInterface does the loading and caching, getComment(String) strips the comment markers, and an
 * instance only carries the comment it found.
 */
package electric.util.java;

import electric.util.classloader.ClassLoaders;
import electric.util.reflect.JavaComment;

import java.util.Hashtable;

/**
 * An interface as described by its source file on the class path.
 */
public final class JavaInterface
{
  /**
   * Maps a class to its JavaInterface, or to Boolean.FALSE when the source could not be read, so
   * failed lookups are not retried; the synchronized getInterface guards it.
   */
  private static final Hashtable interfaces = new Hashtable();

  private JavaComment comment;

  private JavaInterface( JavaComment comment )
    {
    this.comment = comment;
    }

  /**
   * Returns the interface read from "<name>.java" on the class path, or null if the class is no
   * interface or its source cannot be read.
   */
  public static synchronized JavaInterface getInterface( Class javaClass )
    {
    if ( !javaClass.isInterface() )
      return null;

    Object cached = interfaces.get( javaClass );
    if ( cached != null )
      return cached instanceof JavaInterface ? (JavaInterface)cached : null;

    JavaInterface result = null;
    try
      {
      String name = javaClass.getName();
      String source = new String( ClassLoaders.loadResource( "file:/" + name.replace( '.', '/' ) + ".java" ), "UTF-8" );
      // The declaration is found by the simple name, e.g. "interface Echo" for a.b.Echo, and only
      // the text before it is searched for the comment.
      int declaration = source.indexOf( "interface " + name.substring( name.lastIndexOf( '.' ) + 1 ) );
      // A missing declaration still gives an instance, with a null comment, so it is cached as
      // found.
      result = new JavaInterface( declaration == -1 ? null : getComment( source.substring( 0, declaration ) ) );
      }
    catch ( Exception ex )
      {
      // no source
      }

    interfaces.put( javaClass, result == null ? (Object)Boolean.FALSE : result );
    return result;
    }

  /**
   * The last javadoc comment in the text, with the leading '*' of each line removed.
   */
  private static JavaComment getComment( String text )
    {
    int start = text.lastIndexOf( "/**" );
    int end = text.lastIndexOf( "*/" );
    if ( start == -1 || end < start )
      return null;

    StringBuffer buffer = new StringBuffer();
    String[] lines = text.substring( start + 3, end ).split( "\n" );
    for ( int i = 0; i < lines.length; i++ )
      {
      String line = lines[ i ].trim();
      // Example: the body "\n * Adds two.\n " splits into "", " * Adds two." and " ", and gives
      // "Adds two." after the final trim.
      buffer.append( line.startsWith( "*" ) ? line.substring( 1 ).trim() : line ).append( '\n' );
      }

    return new JavaComment( buffer.toString().trim() );
    }

  public JavaComment getComment()
    {
    return comment;
    }
}
