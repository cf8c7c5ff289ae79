/*
 * Two parallel arrays pair each primitive class, void included, with its wrapper at the same
 * index; every lookup scans one array and returns the entry at the matching index of the other.
 */
package electric.util.reflect;

import java.lang.reflect.Array;

/**
 * Conversions between primitive classes and their wrappers.
 */
public final class Wrappers
{
  /**
   * Index i of PRIMITIVES and WRAPPERS must stay paired; reordering one without the other breaks
   * every lookup.
   */
  private static final Class[] PRIMITIVES =
    { boolean.class, byte.class, char.class, short.class, int.class, long.class, float.class, double.class, void.class };
  private static final Class[] WRAPPERS =
    { Boolean.class, Byte.class, Character.class, Short.class, Integer.class, Long.class, Float.class, Double.class, Void.class };

  /**
   * Returns the primitive class of a wrapper class, e.g. int for Integer, or null.
   */
  public static Class getPrimitiveClass( Class wrapperClass )
    {
    for ( int i = 0; i < WRAPPERS.length; i++ )
      if ( WRAPPERS[ i ] == wrapperClass )
        return PRIMITIVES[ i ];

    return null;
    }

  /**
   * Returns the primitive class with the given name, e.g. int for "int", or null.
   */
  public static Class getPrimitiveClass( String name )
    {
    // Matches Class.getName of a primitive, such as "int" or "void"; "java.lang.Integer" gives
    // null.
    for ( int i = 0; i < PRIMITIVES.length; i++ )
      if ( PRIMITIVES[ i ].getName().equals( name ) )
        return PRIMITIVES[ i ];

    return null;
    }

  /**
   * Returns the wrapper class of a primitive class, e.g. Integer for int, or the class itself.
   */
  public static Class getWrapperClass( Class primitiveClass )
    {
    for ( int i = 0; i < PRIMITIVES.length; i++ )
      if ( PRIMITIVES[ i ] == primitiveClass )
        return WRAPPERS[ i ];

    // Non-primitive classes, such as String or Integer, come back unchanged, so callers can pass
    // any class.
    return primitiveClass;
    }

  /**
   * Copies a primitive array into an array of its wrapper, e.g. int[] into Integer[].
   */
  public static Object convertToWrapperArray( Object primitiveArray )
    {
    int length = Array.getLength( primitiveArray );
    // For an int[] the result is an Integer[], with Array.get boxing each element. An Object[]
    // gives a copy with the same component type.
    Object result = Array.newInstance( getWrapperClass( primitiveArray.getClass().getComponentType() ), length );
    for ( int i = 0; i < length; i++ )
      Array.set( result, i, Array.get( primitiveArray, i ) );

    return result;
    }
}
