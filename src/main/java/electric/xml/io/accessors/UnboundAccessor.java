package electric.xml.io.accessors;

import electric.util.Value;
import electric.util.java.JavaSource;
import electric.util.reflect.Accessibility;
import electric.util.reflect.BeanField;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * UnboundAccessor. Stores some information, which will resolve to a specific Accessor later on. The following is used in order...
 * 
 * 1. field (is in the schema under map:field )
 * 2. property (is in the schema under map:property)
 * 3. get (is in the schema under map:get). optionally also has map:set
 * 4. if no annotation match and we want to try to write java code, then go with a field, since these will be default generated.
 * 5. look for a field with the given name (public or private).
 * 6. if no field, look for getter/setter (class is available offline).
 * 7. use default field accessor
 */
public class UnboundAccessor extends Accessor
{
  private boolean bound;

  private Accessor accessor;

  private String name;

  private String field;

  private String property;

  private String get;

  private String set;

  public UnboundAccessor(IAccessible accessible, String name, Element annotations) throws SchemaException
  {
    super(accessible);

    this.name = name;

    String namespace = SchemaProperties.getTmeMap();

    field = annotations.getAttributeValue(namespace, "field");

    // Annotations are checked in priority order, and reading stops at the first one found, so the
    // lower-priority values stay null.
    if (field != null)
      return; // 1.

    property = annotations.getAttributeValue(namespace, "property");

    if (property != null)
      return; // 2.

    get = annotations.getAttributeValue(namespace, "get");

    set = annotations.getAttributeValue(namespace, "set");

    // A map:set is accepted only together with a map:get.
    if (get == null && set != null)
      throw new SchemaException("cannot have a map:set without a map:get {" + accessible.getAccessibleJavaClass() + "}");
  }

  /**
   * sets the value of this accessor on the given target object.
   */
  public void set(Value target, Value source) throws Exception
  {
    Accessor accessor = getAccessor(false);

    if (accessor != null)
      accessor.set(target, source);
  }

  /**
   * gets the value of this accessor from the given source object.
   */
  public synchronized Object get(Object source) throws Exception
  {
    Accessor accessor = getAccessor(false);

    return accessor == null ? null : accessor.get(source);
  }

  /**
   * Write the java for this accessor.
   */
  public synchronized void writeJava(JavaSource source) throws SchemaException
  {
    Accessor accessor = getAccessor(true);

    accessor.writeJava(source);
  }

  /**
   * Annotates the schema with the mapping configuration
   */
  public synchronized void annotateSchema(Element element) throws SchemaException
  {
    Accessor accessor = getAccessor(false);

    if (accessor != null)
      accessor.annotateSchema(element);
  }

  /*
   * 1. field (is in the schema under map:field ) 2. property (is in the schema under map:property) 3. get (is in the schema under map:get).
   * optionally also has map:set 4. if no annotation match and we want to try to write java code, then go with a field, since these will be
   * default generated. 5. look for a field with the given name (public or private). 6. if no field, look for getter/setter (class is available
   * offline). 7. use default field accessor
   */
  private synchronized Accessor getAccessor(boolean generatingJavaCode) throws SchemaException
  {
    // Resolution happens only once. The flag passed on the first call decides the result, and a
    // null result is kept as well.
    if (bound)
      return accessor;

    // Set before resolving, so a failure or a null result is not retried.
    bound = true;

    if (field != null)
      accessor = new FieldAccessor(accessible, field);
    else if (property != null)
      accessor = new PropertyAccessor(accessible, property);
    else if (get != null)
      accessor = new MethodAccessor(accessible, get, set);
    else if (generatingJavaCode)
      accessor = new FieldAccessor(accessible, name);
    else
    {
      boolean foundField = true;

      Class javaClass = accessible.getAccessibleJavaClass();

      // With no Java class available, foundField stays true and a field accessor is used.
      if (javaClass != null)
      {
        try
        {
          Field field = Reflect.getDeclaredField(javaClass, name);

          // An existing field is used directly only if it is public or can be made accessible;
          // otherwise the property is used.
          foundField = Accessibility.canSetAccessible() || Modifier.isPublic(field.getModifiers());
        }
        catch (NoSuchFieldException e)
        {
          foundField = false;

          // A bean getter/setter with no field falls back to a property accessor.
          if (BeanField.getBeanField(javaClass, name) != null)
            foundField = false;
          else
            // no field found, no getter/setter found.
            return null;
        }
      }

      if (foundField)
        accessor = new FieldAccessor(accessible, name);
      else
        accessor = new PropertyAccessor(accessible, name);
    }

    return accessor;
  }
}
