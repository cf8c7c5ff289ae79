/*
 * Splits the JVM's java.class.path property, read once when the class is initialized, into entries
 * using the platform path separator, and finds the first entry whose name ends with a given jar
 * name, ignoring case.
 */
package electric.util.classpath;

import electric.util.Context;
import electric.util.array.ArrayUtil;

import java.util.StringTokenizer;

public class ClassPath
{
  // class path
  private static final String CLASSPATH = Context.getSystemProperty( "java.class.path" );

  // path separator
  private static final String PATH_SEPARATOR = Context.getSystemProperty( "path.separator" );

  
  /**
   * @return the path to the jar named name
   */
  public static String getJarPath( String name )
  {
    // getClassPaths has no null check of its own, so this guard keeps a missing property from
    // reaching the tokenizer.
    if ( CLASSPATH == null )
    {
      return null;
    }
    
    String[] classPaths = getClassPaths();
    
    for ( int i = 0; i < classPaths.length; i++ )
    {
      // This is a suffix match, so "a.jar" also matches "/lib/extra.jar"; the earliest matching
      // classpath entry wins.
      if ( classPaths[ i ].toLowerCase().endsWith( name.toLowerCase() ) )
      {
        return classPaths[ i ];
      }
    }
    
    return null;
  }
  
  
  /**
   * <p>
   * Return the classpath as an array of strings.
   * </p>
   */
  public static String[] getClassPaths()
  {
    String[] classPaths = {};
    // StringTokenizer skips empty tokens, so "a.jar::b.jar" with ':' as separator gives two
    // entries.
    StringTokenizer tok = new StringTokenizer( CLASSPATH, PATH_SEPARATOR );
    
    while ( tok.hasMoreTokens() )
    {
      classPaths = ( String[] )ArrayUtil.addElement( classPaths, tok.nextToken() );
    }
    
    return classPaths;
  }
}
