/*
 * Resolves methods and constructors in steps: an exact Class.getMethod first, then a scan of the
 * public members with that name, where accepts compares parameter and argument classes after
 * mapping primitives to their wrappers. getMethods feeds both the count lookup and the signature
 * lookup, which rebuilds each candidate's signature and compares the strings.
 */
package electric.util.reflect;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Finds public methods and constructors by name, argument classes, argument count or signature.
 */
public final class MethodLookup
{
  /**
   * Returns the method whose parameters accept arguments of the given classes; an exact match
   * wins over one through widening to a superclass or wrapper.
   */
  public static Method getMethod( Class javaClass, String name, Class[] arguments ) throws NoSuchMethodException
    {
    try
      {
      return javaClass.getMethod( name, arguments );
      }
    catch ( NoSuchMethodException ex )
      {
      }

    // Class.getMethods returns methods in no particular order, so when several overloads accept
    // the arguments, which one comes back is not fixed.
    Method[] methods = getMethods( javaClass, name );
    for ( int i = 0; i < methods.length; i++ )
      if ( accepts( methods[ i ].getParameterTypes(), arguments ) )
        return methods[ i ];

    throw new NoSuchMethodException( javaClass.getName() + "." + name );
    }

  /**
   * Returns the first method with the name and number of parameters.
   */
  public static Method getMethod( Class javaClass, String name, int count ) throws NoSuchMethodException
    {
    // This is order-dependent too: overloads with the same count but different parameter types are
    // not told apart.
    Method[] methods = getMethods( javaClass, name );
    for ( int i = 0; i < methods.length; i++ )
      if ( methods[ i ].getParameterTypes().length == count )
        return methods[ i ];

    throw new NoSuchMethodException( javaClass.getName() + "." + name );
    }

  public static Constructor getConstructor( Class javaClass, Class[] arguments ) throws NoSuchMethodException
    {
    Constructor[] constructors = javaClass.getConstructors();
    for ( int i = 0; i < constructors.length; i++ )
      if ( accepts( constructors[ i ].getParameterTypes(), arguments ) )
        return constructors[ i ];

    throw new NoSuchMethodException( javaClass.getName() + ".<init>" );
    }

  /**
   * Returns the public methods with the name.
   */
  public static Method[] getMethods( Class javaClass, String name )
    {
    Vector result = new Vector();
    Method[] methods = javaClass.getMethods();
    for ( int i = 0; i < methods.length; i++ )
      if ( methods[ i ].getName().equals( name ) )
        result.addElement( methods[ i ] );

    Method[] array = new Method[ result.size() ];
    result.copyInto( array );
    return array;
    }

  /**
   * Returns the public methods with a signature such as "add(int, [Ljava.lang.String;)", which
   * names the parameter classes as Class.getName does.
   */
  public static Method[] getMethodsWithSignature( Class javaClass, String signature )
    {
    Vector result = new Vector();
    // The name is the text before the first '(', so the signature must contain '('.
    Method[] methods = getMethods( javaClass, signature.substring( 0, signature.indexOf( '(' ) ).trim() );
    for ( int i = 0; i < methods.length; i++ )
      {
      StringBuffer buffer = new StringBuffer( methods[ i ].getName() ).append( '(' );
      Class[] types = methods[ i ].getParameterTypes();
      for ( int j = 0; j < types.length; j++ )
        buffer.append( j > 0 ? ", " : "" ).append( types[ j ].getName() );

      // Example: "add( int ,java.lang.String )" normalizes to "add(int, java.lang.String)", which
      // equals the string built for add(int, String).
      if ( buffer.append( ')' ).toString().equals( normalize( signature ) ) )
        result.addElement( methods[ i ] );
      }

    Method[] array = new Method[ result.size() ];
    result.copyInto( array );
    return array;
    }

  private static String normalize( String signature )
    {
    // Whitespace around commas becomes a single ", ", and whitespace after "(" and before ")" is
    // removed, matching the form built by the loop above.
    return signature.replaceAll( "\\s*,\\s*", ", " ).replaceAll( "\\(\\s+", "(" ).replaceAll( "\\s+\\)", ")" ).trim();
    }

  private static boolean accepts( Class[] parameters, Class[] arguments )
    {
    if ( parameters.length != arguments.length )
      return false;

    // A null argument class matches any parameter. Both sides map through Wrappers, so an int
    // parameter accepts Integer and an Object parameter accepts int, but an int parameter does not
    // accept short, since Integer is not assignable from Short.
    for ( int i = 0; i < parameters.length; i++ )
      if ( arguments[ i ] != null && !Wrappers.getWrapperClass( parameters[ i ] ).isAssignableFrom( Wrappers.getWrapperClass( arguments[ i ] ) ) )
        return false;

    return true;
    }
}
