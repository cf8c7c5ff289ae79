/*
 * Reflection helpers that build on each other: getInterfaces feeds getInterfaceMethod, and the two
 * implemented-by queries share select, which matches a method in another class by name and
 * parameter types through the private getMethod. valueOf turns text into primitives, wrappers or
 * other classes, using Wrappers to reach a primitive's wrapper.
 */
package electric.util.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Vector;

/**
 * Reflection helpers for classes, interfaces, methods and string conversion.
 */
public final class Reflect
{
  /**
   * Returns the field declared by the class or one of its superclasses, whatever its access.
   */
  public static Field getDeclaredField( Class javaClass, String name ) throws NoSuchFieldException
    {
    // The walk goes from the class upward, so a field in a subclass hides a field of the same name
    // above it.
    for ( Class c = javaClass; c != null; c = c.getSuperclass() )
      try
        {
        return c.getDeclaredField( name );
        }
      catch ( NoSuchFieldException ex )
        {
        }

    throw new NoSuchFieldException( name );
    }

  /**
   * Converts the string to an instance of the class: primitives through their wrappers, chars
   * from the first character, other classes through a static valueOf(String) or a String
   * constructor.
   */
  public static Object valueOf( String value, Class javaClass )
    {
    // A null value comes back as null for every class, primitive ones included.
    if ( value == null || javaClass == String.class || javaClass == Object.class )
      return value;

    Class wrapper = Wrappers.getWrapperClass( javaClass );
    // The value must be non-empty; characters after the first are ignored.
    if ( wrapper == Character.class )
      return new Character( value.charAt( 0 ) );

    try
      {
      // Any other text, such as "yes" or "0", gives false.
      if ( wrapper == Boolean.class )
        return Boolean.valueOf( value.trim().equals( "1" ) || value.trim().equalsIgnoreCase( "true" ) );

      // Only primitive targets are trimmed: for int.class the wrapper Integer differs from the
      // class, so " 42 " becomes "42".
      if ( wrapper != javaClass )
        value = value.trim();

      try
        {
        Method method = wrapper.getMethod( "valueOf", new Class[] { String.class } );
        // The valueOf must be static and return a type assignable to the wrapper, or else the
        // String constructor is used. Example: "42" with int calls Integer.valueOf("42").
        if ( Modifier.isStatic( method.getModifiers() ) && wrapper.isAssignableFrom( method.getReturnType() ) )
          return method.invoke( null, new Object[] { value } );
        }
      catch ( NoSuchMethodException ex )
        {
        }

      return wrapper.getConstructor( new Class[] { String.class } ).newInstance( new Object[] { value } );
      }
    catch ( Exception ex )
      {
      // Every failure, including a NumberFormatException reached through Method.invoke, surfaces
      // as an IllegalArgumentException naming the value and the target class.
      throw new IllegalArgumentException( "cannot convert " + value + " to " + javaClass.getName() + ": " + ex );
      }
    }

  /**
   * Returns the classes of the objects; a null object gives Object.
   */
  public static Class[] getClasses( Object[] objects )
    {
    Class[] classes = new Class[ objects.length ];
    for ( int i = 0; i < objects.length; i++ )
      classes[ i ] = objects[ i ] == null ? Object.class : objects[ i ].getClass();

    return classes;
    }

  /**
   * Returns the interfaces implemented by the class and its superclasses, each once.
   */
  public static Class[] getInterfaces( Class javaClass )
    {
    Vector interfaces = new Vector();
    for ( Class c = javaClass; c != null; c = c.getSuperclass() )
      {
      // Only interfaces each class names directly are collected; interfaces that those interfaces
      // extend are not added. A subclass's interfaces come first.
      Class[] direct = c.getInterfaces();
      for ( int i = 0; i < direct.length; i++ )
        if ( !interfaces.contains( direct[ i ] ) )
          interfaces.addElement( direct[ i ] );
      }

    return toClasses( interfaces );
    }

  /**
   * Returns the classes that are also in the selection, or all of them when the selection is
   * null.
   */
  public static Class[] filter( Class[] classes, Class[] selection )
    {
    // Returns the same array, not a copy.
    if ( selection == null )
      return classes;

    Vector result = new Vector();
    // Order follows classes, not selection, and a class listed twice in classes is kept twice.
    for ( int i = 0; i < classes.length; i++ )
      if ( Arrays.asList( selection ).contains( classes[ i ] ) )
        result.addElement( classes[ i ] );

    return toClasses( result );
    }

  /**
   * Returns the methods that implement a method of one of the classes.
   */
  public static Method[] getMethodsImplementedBy( Method[] methods, Class[] classes )
    {
    return select( methods, classes, true );
    }

  /**
   * Returns the methods that implement no method of any of the classes.
   */
  public static Method[] getMethodsNotImplementedBy( Method[] methods, Class[] classes )
    {
    return select( methods, classes, false );
    }

  /**
   * Returns the interface method that the method implements, or null.
   */
  public static Method getInterfaceMethod( Method method )
    {
    Class[] interfaces = getInterfaces( method.getDeclaringClass() );
    for ( int i = 0; i < interfaces.length; i++ )
      {
      Method found = getMethod( interfaces[ i ], method );
      if ( found != null )
        return found;
      }

    return null;
    }

  private static Method[] select( Method[] methods, Class[] classes, boolean implemented )
    {
    Vector result = new Vector();
    for ( int i = 0; i < methods.length; i++ )
      {
      boolean found = false;
      // A match needs a public method with the same name and parameter types; return types are not
      // compared. The loop stops at the first class that has one.
      for ( int j = 0; j < classes.length && !found; j++ )
        found = getMethod( classes[ j ], methods[ i ] ) != null;

      if ( found == implemented )
        result.addElement( methods[ i ] );
      }

    Method[] array = new Method[ result.size() ];
    result.copyInto( array );
    return array;
    }

  private static Method getMethod( Class javaClass, Method method )
    {
    try
      {
      // Class.getMethod also finds public methods that javaClass inherits.
      return javaClass.getMethod( method.getName(), method.getParameterTypes() );
      }
    catch ( NoSuchMethodException ex )
      {
      return null;
      }
    }

  private static Class[] toClasses( Vector vector )
    {
    Class[] classes = new Class[ vector.size() ];
    vector.copyInto( classes );
    return classes;
    }
}
