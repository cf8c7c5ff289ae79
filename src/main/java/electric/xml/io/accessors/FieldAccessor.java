/*
 * Reads and writes one named Java field by reflection for the XML mapping layer, turning
 * reflection failures into logged SchemaExceptions. The Field is resolved lazily: getField keeps
 * one lookup per thread context class loader, and getField0 finds the declared field and makes it
 * accessible where the runtime allows. The same name goes into schema annotations and into
 * generated Java source. That source is either a public field or, when accessors are requested,
 * whatever a PropertyAccessor writes.
 */
package electric.xml.io.accessors;

import electric.util.Value;
import electric.util.array.ArrayUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.java.JavaField;
import electric.util.java.JavaNames;
import electric.util.java.JavaSource;
import electric.util.log.Log;
import electric.util.reflect.Accessibility;
import electric.util.reflect.Reflect;
import electric.util.reflect.Wrappers;
import electric.xml.Element;
import electric.xml.IEXMLLoggingConstants;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Field;
import java.util.Hashtable;

public class FieldAccessor extends Accessor
{
  private String name;

  /**
   * Stands in for a null context class loader, since Hashtable rejects null keys.
   */
  private Object NO_CLASSLOADER = new Object();

  /**
   * Maps a context class loader, or the sentinel, to the Field resolved under it, keeping one
   * resolved Field per loader; reads and writes happen inside the synchronized getField.
   */
  private Hashtable classLoaderToField = new Hashtable();

  public FieldAccessor(IAccessible accessible, String fieldName)
  {
    super(accessible);
    
    // A name that is not a legal Java identifier is converted with JavaNames.getJavaName, so
    // lookups, annotations and generated code all use the converted form.
    name = JavaNames.isJavaIdentifier(fieldName) ? fieldName : JavaNames.getJavaName(fieldName);
  }

  public String toString()
  {
    return "FieldAccessor( " + name + " )";
  }

  public void set(Value target, Value source) throws Exception
  {
    Object object = source.getObject();

    // A null source value leaves the field untouched instead of assigning null.
    if (object == null)
      return;

    // A primitive array such as int[] is passed through Wrappers.convertToWrapperArray when the
    // field's type is not a primitive array.
    if (object.getClass().isArray()
      && ArrayUtil.isPrimitiveArray(object)
      && !ArrayUtil.isPrimitiveArray(getField().getType()))
    {
      object = Wrappers.convertToWrapperArray(object);
    }

    try
    {
      // Each reflection failure below is logged under both the exception and schema events. It is
      // then rethrown as a SchemaException whose message names the field and the class.
      getField().set(target.object, object);
    }
    catch (IllegalArgumentException e)
    {
      String message = "Object " + object + " does not match field " + getField() + " on java class " + accessible.getAccessibleJavaClass()
        .getName();

      if (Log.isLogging(IEXMLLoggingConstants.EXCEPTION_EVENT))
        Log.log(IEXMLLoggingConstants.EXCEPTION_EVENT, message, e);

      if (Log.isLogging(IEXMLLoggingConstants.SCHEMA_EVENT))
        Log.log(IEXMLLoggingConstants.SCHEMA_EVENT, message, e);

      throw new SchemaException(message);
    }
    catch (IllegalAccessException e)
    {
      String message = "Cannot access field " + name + " on java class " + accessible.getAccessibleJavaClass()
        .getName();

      if (Log.isLogging(IEXMLLoggingConstants.EXCEPTION_EVENT))
        Log.log(IEXMLLoggingConstants.EXCEPTION_EVENT, message, e);

      if (Log.isLogging(IEXMLLoggingConstants.SCHEMA_EVENT))
        Log.log(IEXMLLoggingConstants.SCHEMA_EVENT, message, e);

      throw new SchemaException(message);
    }
    catch (NoSuchFieldException e)
    {
      String message = "Cannot find field " + name + " on java class " + accessible.getAccessibleJavaClass()
        .getName();

      if (Log.isLogging(IEXMLLoggingConstants.EXCEPTION_EVENT))
        Log.log(IEXMLLoggingConstants.EXCEPTION_EVENT, message, e);

      if (Log.isLogging(IEXMLLoggingConstants.SCHEMA_EVENT))
        Log.log(IEXMLLoggingConstants.SCHEMA_EVENT, message, e);

      throw new SchemaException(message);
    }
    catch (SchemaException e)
    {
      String message = "Cannot find field " + name + " on java class " + accessible.getAccessibleJavaClass()
        .getName();

      if (Log.isLogging(IEXMLLoggingConstants.EXCEPTION_EVENT))
        Log.log(IEXMLLoggingConstants.EXCEPTION_EVENT, message, e);

      if (Log.isLogging(IEXMLLoggingConstants.SCHEMA_EVENT))
        Log.log(IEXMLLoggingConstants.SCHEMA_EVENT, message, e);

      throw e;
    }
  }

  /**
   * gets the value of this accessor from the given source object.
   */
  public Object get(Object target) throws Exception
  {
    try
    {
      // Failures are reported as in set, but an IllegalArgumentException, such as one from a
      // target of the wrong class, is not caught here and propagates unchanged.
      return getField().get(target);
    }
    catch (IllegalAccessException e)
    {
      String message = "Cannot access field " + name + " on java class " + accessible.getAccessibleJavaClass()
        .getName();

      if (Log.isLogging(IEXMLLoggingConstants.EXCEPTION_EVENT))
        Log.log(IEXMLLoggingConstants.EXCEPTION_EVENT, message, e);

      if (Log.isLogging(IEXMLLoggingConstants.SCHEMA_EVENT))
        Log.log(IEXMLLoggingConstants.SCHEMA_EVENT, message, e);

      throw new SchemaException(message);
    }
    catch (NoSuchFieldException e)
    {
      String message = "Cannot find field " + name + " on java class " + accessible.getAccessibleJavaClass()
        .getName();

      if (Log.isLogging(IEXMLLoggingConstants.EXCEPTION_EVENT))
        Log.log(IEXMLLoggingConstants.EXCEPTION_EVENT, message, e);

      if (Log.isLogging(IEXMLLoggingConstants.SCHEMA_EVENT))
        Log.log(IEXMLLoggingConstants.SCHEMA_EVENT, message, e);

      throw new SchemaException(message);
    }
    catch (SchemaException e)
    {
      if (Log.isLogging(IEXMLLoggingConstants.EXCEPTION_EVENT))
        Log.log(IEXMLLoggingConstants.EXCEPTION_EVENT, e);

      if (Log.isLogging(IEXMLLoggingConstants.SCHEMA_EVENT))
        Log.log(IEXMLLoggingConstants.SCHEMA_EVENT, e);

      throw e;
    }
  }

  private synchronized Field getField() throws NoSuchFieldException, SchemaException
  {
    // Lookups are keyed by the current thread's context class loader. The method is synchronized
    // so the cache check and the insert act as one step.
    Object classLoader = ClassLoaders.getContextClassLoader();

    if (classLoader == null)
      classLoader = NO_CLASSLOADER;

    Field field = (Field) classLoaderToField.get(classLoader);

    if (field != null)
      return field;

    field = getField0();

    // getField0 throws instead of returning null when the field is missing, so every field it
    // returns ends up cached.
    if (field != null)
      classLoaderToField.put(classLoader, field);

    return field;
  }

  private Field getField0() throws SchemaException, NoSuchFieldException
  {
    Class javaClass = accessible.getAccessibleJavaClass();
    Field field = Reflect.getDeclaredField(javaClass, name);

    // Reflect.getDeclaredField may report absence by returning null, handled here, or by throwing
    // NoSuchFieldException, which set and get translate.
    if (field == null)
      throw new SchemaException("could not find field " + name + " in java class " + javaClass.getName());

    //set accessibility to on.
    if (Accessibility.canSetAccessible())
    {
      // Accessibility is switched on only where the runtime allows it; otherwise a non-public
      // field fails later with IllegalAccessException in set or get.
      Field[] fields = new Field[]
        { field };

      Accessibility.setAccessible(fields, true);
    }

    return field;
  }

  /**
   * Annotates the schema with default map information.
   */
  public void annotateSchema(Element annotations)
  {
    // Records the converted name as the field attribute under the map prefix.
    annotations.setAttribute("map", "field", name);
  }

  public void writeJava(JavaSource code) throws SchemaException
  {
    // With accessor generation on, a PropertyAccessor with the same name writes the code;
    // otherwise a public field typed by getJavaName is added directly.
    if (code.isGenerateAccessors())
    {
      PropertyAccessor property = new PropertyAccessor(accessible, name);
      property.writeJava(code);
    }
    else
    {
      code.addField(new JavaField("public", getJavaName(), name, null));
    }
  }
}
