/*
 * Finds read-write bean properties by reflection: getBeanField derives the accessor names from a
 * property name and resolves them through getMethod, while getBeanFields scans a class's own
 * public getters and feeds each derived name back into getBeanField. Instances are immutable.
 */
package electric.util.reflect;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

/**
 * A bean property: a public getter (getX or isX) with a matching public setter.
 */
public final class BeanField
{
  public final String name;
  public final Method getter;
  public final Method setter;

  private BeanField( String name, Method getter, Method setter )
    {
    this.name = name;
    this.getter = getter;
    this.setter = setter;
    }

  /**
   * Returns the property of the class with the given name, e.g. "price" for getPrice/setPrice,
   * or null if it has no such getter and setter.
   */
  public static BeanField getBeanField( Class javaClass, String name )
    {
    String capitalized = Character.toUpperCase( name.charAt( 0 ) ) + name.substring( 1 );
    Method getter = getMethod( javaClass, "get" + capitalized, new Class[ 0 ] );
    // getX wins; isX is tried only when getX is missing, and it need not return boolean.
    if ( getter == null )
      getter = getMethod( javaClass, "is" + capitalized, new Class[ 0 ] );

    if ( getter == null || getter.getReturnType() == void.class )
      return null;

    // Class.getMethod matches parameter types exactly, so a getPrice returning double needs
    // setPrice(double); a setPrice(Double) gives no property.
    Method setter = getMethod( javaClass, "set" + capitalized, new Class[] { getter.getReturnType() } );
    return setter == null ? null : new BeanField( name, getter, setter );
    }

  /**
   * Returns the properties declared by the class itself (not by its superclasses), in method
   * order.
   */
  public static BeanField[] getBeanFields( Class javaClass )
    {
    Vector fields = new Vector();
    Method[] methods = javaClass.getDeclaredMethods();
    for ( int i = 0; i < methods.length; i++ )
      {
      String name = methods[ i ].getName();
      int prefix = name.startsWith( "get" ) ? 3 : name.startsWith( "is" ) ? 2 : 0;
      if ( prefix == 0 || name.length() == prefix || !Modifier.isPublic( methods[ i ].getModifiers() ) || Modifier.isStatic( methods[ i ].getModifiers() ) )
        continue;

      BeanField field = getBeanField( javaClass, Character.toLowerCase( name.charAt( prefix ) ) + name.substring( prefix + 1 ) );
      // Keeping only the getter equal to this method lists each property once: with both getActive
      // and isActive declared, getBeanField picks getActive, so isActive is skipped.
      if ( field != null && field.getter.equals( methods[ i ] ) )
        fields.addElement( field );
      }

    BeanField[] result = new BeanField[ fields.size() ];
    fields.copyInto( result );
    return result;
    }

  public Class getType()
    {
    return getter.getReturnType();
    }

  private static Method getMethod( Class javaClass, String name, Class[] parameters )
    {
    try
      {
      Method method = javaClass.getMethod( name, parameters );
      // A static getX or setX counts as absent, so it never forms a property.
      return Modifier.isStatic( method.getModifiers() ) ? null : method;
      }
    catch ( NoSuchMethodException ex )
      {
      return null;
      }
    }
}
