/*
 * Maps an XML member to a bean property by supplying the getter and setter names that the
 * inherited MethodAccessor get and set then call. The names are resolved lazily on the first get
 * or set: from the class's BeanField when the accessible has a Java class, or as plain getX and
 * setX when it has none. writeJava always sets the getX and setX form, because the class it
 * generates source for need not exist yet.
 */
package electric.xml.io.accessors;

import electric.util.Value;
import electric.util.java.JavaSource;
import electric.util.reflect.BeanField;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

/**
 * Accesses a bean property through its getter (getX or isX) and setter (setX).
 */
public class PropertyAccessor extends MethodAccessor
{
  /**
   * The property name as given; its first character is upper-cased to build the method names.
   */
  private String property;

  public PropertyAccessor( IAccessible accessible, String property )
    {
    super( accessible, null, null );
    this.property = property;
    }

  public String toString()
    {
    return "PropertyAccessor( " + property + " )";
    }

  /**
   * Resolves the method names from the class, or names them getX and setX where the class is not
   * available, e.g. when writing Java.
   */
  private synchronized void resolve() throws SchemaException
    {
    // A non-null get means the names are already resolved; the method is synchronized so that
    // threads making the first call together resolve only once.
    if ( get != null )
      return;

    // For example "name" gives "Name".
    String capitalized = Character.toUpperCase( property.charAt( 0 ) ) + property.substring( 1 );
    Class javaClass = accessible.getAccessibleJavaClass();
    BeanField field = javaClass == null ? null : BeanField.getBeanField( javaClass, property );
    // A class that exists but lacks the property is an error, rather than a reason to guess the
    // method names.
    if ( javaClass != null && field == null )
      throw new SchemaException( "could not find property " + property + " in java class " + javaClass.getName() );

    // The getter comes from the BeanField, so a boolean property keeps its isX name: "active" with
    // isActive gives get "isActive" and set "setActive".
    get = field == null ? "get" + capitalized : field.getter.getName();
    set = "set" + capitalized;
    }

  public void set( Value target, Value source ) throws Exception
    {
    // resolve must run before the inherited set, which calls the methods named by get and set.
    resolve();
    super.set( target, source );
    }

  public Object get( Object target ) throws Exception
    {
    resolve();
    return super.get( target );
    }

  public void annotateSchema( Element annotations )
    {
    annotations.setAttribute( "map", "property", property );
    }

  public void writeJava( JavaSource source ) throws SchemaException
    {
    String capitalized = Character.toUpperCase( property.charAt( 0 ) ) + property.substring( 1 );
    // Overwrites any names that resolve found earlier.
    get = "get" + capitalized;
    set = "set" + capitalized;
    super.writeJava( source );
    }
}
