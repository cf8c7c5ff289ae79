/*
 * Three invoke overloads funnel into the Method one: the other two first find the method through
 * MethodLookup, by argument classes or by argument count, and the string variant converts its
 * arguments with Reflect.valueOf before the call.
 */
package electric.util.reflect;

import electric.util.Value;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Invokes methods reflectively; an exception thrown by the method is rethrown as it is.
 */
public final class Invocation
{
  public static Value invoke( Object target, Method method, Object[] args ) throws Throwable
    {
    try
      {
      // For a void method Method.invoke returns null; the declared return type goes to Value
      // together with the result.
      return new Value( method.invoke( target, args ), method.getReturnType() );
      }
    catch ( InvocationTargetException ex )
      {
      throw ex.getTargetException();
      }
    }

  public static Value invoke( Object target, String name, Object[] args, Class[] classes ) throws Throwable
    {
    // The lookup uses target.getClass(), so target must not be null, even for a static method.
    return invoke( target, MethodLookup.getMethod( target.getClass(), name, classes ), args );
    }

  /**
   * Invokes the first method with the name and number of arguments, each string converted with
   * Reflect.valueOf to the class of its parameter.
   */
  public static Value invoke( Object target, String name, String[] args ) throws Throwable
    {
    Method method = MethodLookup.getMethod( target.getClass(), name, args.length );
    Class[] types = method.getParameterTypes();
    Object[] values = new Object[ args.length ];
    // Example: setSize(int) called with { "12" } converts the string to Integer 12, which
    // Method.invoke unboxes for the int parameter.
    for ( int i = 0; i < args.length; i++ )
      values[ i ] = Reflect.valueOf( args[ i ], types[ i ] );

    return invoke( target, method, values );
    }
}
