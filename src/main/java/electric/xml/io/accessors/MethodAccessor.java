/*
 * Reflection-based accessor: get and set look up their method by name and argument count on the
 * owner's class on each call, and invoke passes on the exception thrown inside the method. The
 * same two names are written as map:get and map:set schema annotations and used to generate a
 * field with a getter and setter in Java source.
 */
package electric.xml.io.accessors;

import electric.util.Value;
import electric.util.java.JavaField;
import electric.util.java.JavaSource;
import electric.util.reflect.MethodLookup;
import electric.util.reflect.Wrappers;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Gets a value through a named no-argument method and sets it through a named one-argument
 * method; without a set method the value is read-only.
 */
public class MethodAccessor extends Accessor
{
  protected String get;
  protected String set;

  public MethodAccessor( IAccessible accessible, String get, String set )
    {
    super( accessible );
    this.get = get;
    this.set = set;
    }

  public String toString()
    {
    return "MethodAccessor( " + get + ", " + set + " )";
    }

  public void set( Value target, Value source ) throws Exception
    {
    Object object = source.getObject();
    // A null value or a missing set method leaves the target unchanged.
    if ( object == null || set == null )
      return;

    Method method = MethodLookup.getMethod( accessible.getAccessibleJavaClass(), set, 1 );
    // A primitive array such as int[] is converted with Wrappers when the setter takes an array of
    // non-primitive components such as Integer[].
    if ( object.getClass().isArray() && method.getParameterTypes()[ 0 ].isArray() && !method.getParameterTypes()[ 0 ].getComponentType().isPrimitive() && object.getClass().getComponentType().isPrimitive() )
      object = Wrappers.convertToWrapperArray( object );

    invoke( method, target.object, new Object[] { object } );
    }

  public Object get( Object target ) throws Exception
    {
    // The get method is found by name and zero parameters on every call.
    return invoke( MethodLookup.getMethod( accessible.getAccessibleJavaClass(), get, 0 ), target, new Object[ 0 ] );
    }

  private static Object invoke( Method method, Object target, Object[] args ) throws Exception
    {
    try
      {
      return method.invoke( target, args );
      }
    catch ( InvocationTargetException ex )
      {
      Throwable cause = ex.getTargetException();
      // Callers see the method's own exception; a cause that is not an Exception, such as an
      // Error, stays wrapped in the InvocationTargetException.
      throw cause instanceof Exception ? (Exception)cause : ex;
      }
    }

  public void annotateSchema( Element annotations )
    {
    annotations.setAttribute( "map", "get", get );
    if ( set != null )
      annotations.setAttribute( "map", "set", set );
    }

  /**
   * Writes a private field named after the get method (getTotal or isTotal gives "total") with
   * the two methods.
   */
  public void writeJava( JavaSource source ) throws SchemaException
    {
    String type = getJavaName();
    // Example: getTotal gives Total, isOpen gives Open and total gives _total; the next line then
    // lowers the first letter, so Total becomes total.
    String field = get.startsWith( "get" ) ? get.substring( 3 ) : get.startsWith( "is" ) ? get.substring( 2 ) : "_" + get;
    field = Character.toLowerCase( field.charAt( 0 ) ) + field.substring( 1 );
    source.addField( new JavaField( "private", type, field, null ) );
    source.addMethod( "  public " + type + " " + get + "()\n    {\n    return " + field + ";\n    }" );
    if ( set != null )
      source.addMethod( "  public void " + set + "( " + type + " value )\n    {\n    " + field + " = value;\n    }" );
    }
}
