/*
 * Base for strategies that move one value between an object and its XML form. Subclasses decide
 * how the value is reached, while the shared IAccessible supplies the owning class and the value's
 * Java type.
 */
package electric.xml.io.accessors;

import electric.util.Value;
import electric.util.java.JavaSource;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

/**
 * Gets and sets one value of an object, and describes how in map files and generated Java.
 */
public abstract class Accessor
{
  /**
   * Subclasses use it to find the class whose members they look up.
   */
  protected IAccessible accessible;

  public Accessor( IAccessible accessible )
    {
    this.accessible = accessible;
    }

  /**
   * The Java type of the value.
   */
  public String getJavaName() throws SchemaException
    {
    return accessible.getAccessibleJavaName();
    }

  /**
   * Sets the source's object into the target's object.
   */
  public abstract void set( Value target, Value source ) throws Exception;

  public abstract Object get( Object target ) throws Exception;

  /**
   * Adds the map: attributes that name this accessor to the schema element.
   */
  public abstract void annotateSchema( Element annotations ) throws SchemaException;

  public abstract void writeJava( JavaSource source ) throws SchemaException;
}
