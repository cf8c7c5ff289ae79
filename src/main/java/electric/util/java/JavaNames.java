/*
 * Derives Java names: source names of classes, array types included, and legal identifiers from
 * arbitrary XML names, both checked against a shared keyword list.
 */
package electric.util.java;

/**
 * Converts between Java classes, XML names and Java names.
 */
public final class JavaNames
{
  /**
   * Reserved words and the literals true, false and null, none of which may serve as an
   * identifier; searched linearly.
   */
  private static final String[] KEYWORDS =
    {
    "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
    "continue", "default", "do", "double", "else", "enum", "extends", "false", "final", "finally",
    "float", "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long",
    "native", "new", "null", "package", "private", "protected", "public", "return", "short",
    "static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws",
    "transient", "true", "try", "void", "volatile", "while"
    };

  /**
   * Returns the source name of a class; arrays end in "[]", e.g. "int[][]".
   */
  public static String getJavaName( Class javaClass )
    {
    // Recurses once per array dimension, e.g. int[][] gives int[] and then int, producing "int" +
    // "[]" + "[]"; other names come from Class.getName, so nested classes keep their '$'.
    return javaClass.isArray() ? getJavaName( javaClass.getComponentType() ) + "[]" : javaClass.getName();
    }

  /**
   * Turns an XML name into a Java identifier: illegal characters become '_', and a leading digit
   * or a keyword gets a '_' added. For example "first-name" gives "first_name".
   */
  public static String getJavaName( String name )
    {
    StringBuffer buffer = new StringBuffer();
    for ( int i = 0; i < name.length(); i++ )
      {
      char ch = name.charAt( i );
      // A leading digit is tested as an identifier part so that it is kept, and it gets its '_'
      // prefix below.
      buffer.append( (i == 0 && !Character.isDigit( ch ) ? Character.isJavaIdentifierStart( ch ) : Character.isJavaIdentifierPart( ch )) ? ch : '_' );
      }

    // The empty-buffer test comes first so charAt is never called on an empty name, which becomes
    // "_"; "2nd" becomes "_2nd".
    if ( buffer.length() == 0 || Character.isDigit( name.charAt( 0 ) ) )
      buffer.insert( 0, '_' );

    String result = buffer.toString();
    // The keyword check runs on the final text, so "class" becomes "class_".
    return isKeyword( result ) ? result + "_" : result;
    }

  /**
   * Returns true if the name can be used as is as a Java identifier.
   */
  public static boolean isJavaIdentifier( String name )
    {
    if ( name.length() == 0 || !Character.isJavaIdentifierStart( name.charAt( 0 ) ) || isKeyword( name ) )
      return false;

    for ( int i = 1; i < name.length(); i++ )
      if ( !Character.isJavaIdentifierPart( name.charAt( i ) ) )
        return false;

    return true;
    }

  private static boolean isKeyword( String name )
    {
    for ( int i = 0; i < KEYWORDS.length; i++ )
      if ( KEYWORDS[ i ].equals( name ) )
        return true;

    return false;
    }
}
