/*
 * Keeps a process-wide list of type factory class names, and gives each instance its own factory
 * object for every name that loads. It resolves XML types by asking those factories in
 * registration order. Names are added through the static addTypeFactory methods, and each
 * constructor snapshots the list at that moment, so an instance built earlier never sees factories
 * registered later. Every newType overload returns the first non-null answer and throws
 * SchemaException when no factory produces one.
 */
package electric.xml.io;

import electric.util.Context;
import electric.util.array.ArrayUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;
import electric.xml.Element;
import electric.xml.IEXMLLoggingConstants;
import electric.xml.io.schema.SchemaException;

public final class TypeFactories
{
  /**
   * Shared by all instances and only appended to under the class lock; the order here decides
   * which factory answers a lookup first.
   */
  private static String[] typeFactoryNames = new String[0];

  private ITypeFactory[] typeFactories = new ITypeFactory[0];

  public TypeFactories(String encodingStyle)
  {
    // The encoding style is a thread context property only while the factories are created, so
    // their constructors can read it; the finally block removes it even if creation throws.
    if (encodingStyle != null)
      Context.thread().setProperty("encodingStyle", encodingStyle);

    try
    {
      initFactories();
    }
    finally
    {
      if (encodingStyle != null)
        Context.thread().removeProperty("encodingStyle");
    }
  }

  public TypeFactories()
  {
    initFactories();
  }

  private void initFactories()
  {
    // Sized for every registered name; a class that cannot be loaded or instantiated is logged and
    // skipped, so three names with one failure leave count at 2.
    typeFactories = new ITypeFactory[typeFactoryNames.length];
    int count = 0;

    for (int i = 0; i < typeFactoryNames.length; i++)
    {
      try
      {
        Class factoryClass = ClassLoaders.loadClass(typeFactoryNames[i]);

        typeFactories[count] = (ITypeFactory) factoryClass.newInstance();
        count++;
      }
      catch (Exception e)
      {
        if (Log.isLogging(IEXMLLoggingConstants.MAPPING_EVENT))
          Log.log(
            IEXMLLoggingConstants.MAPPING_EVENT,
            "Could not load TypeFactory",
            e);
      }
    }

    // Trims the unused tail so the lookup loops never meet a null slot.
    if (count < typeFactories.length)
    {
      ITypeFactory[] loaded = new ITypeFactory[count];
      System.arraycopy(typeFactories, 0, loaded, 0, count);
      typeFactories = loaded;
    }
  }

  /**
   * Adds a type factory to the registered factories. The named class needs to have a 
   * default constructor and implement ITypeFactory.
   */
  public static synchronized void addTypeFactory(String className)
  {
    try
    {
      Class factoryClass = ClassLoaders.loadClass(className);

      // A class that loads but does not implement ITypeFactory is silently not registered.
      if (!ITypeFactory.class.isAssignableFrom(factoryClass))
        return;

      typeFactoryNames = (String[]) ArrayUtil.addElement(
        typeFactoryNames,
        className);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Adds a type factory to the registered factories.
   */
  public static synchronized void addTypeFactory(ITypeFactory factory)
  {
    // Only the class name is recorded, so each TypeFactories instance builds its own object
    // through newInstance; the passed instance itself is not kept.
    typeFactoryNames = (String[]) ArrayUtil.addElement(
      typeFactoryNames,
      factory.getClass().getName());
  }

  /**
   * creates a new Type instance for the given class.
   */
  public Type newType(Namespaces namespaces, Class javaClass)
    throws SchemaException
  {
    for (int i = 0; i < typeFactories.length; i++)
    {
      Type type = typeFactories[i].newType(namespaces, javaClass);

      if (type != null)
        return type;
    }

    throw new SchemaException(
      "could not find XML type associated with " + javaClass.getName());
  }

  public Type newType(
    Namespaces namespaces,
    String prefix,
    String localName,
    Element element)
    throws SchemaException
  {
    for (int i = 0; i < typeFactories.length; i++)
    {
      Type type = typeFactories[i].newType(
        namespaces,
        prefix,
        localName,
        element);

      if (type != null)
        return type;
    }

    // An empty prefix yields just the local name, otherwise prefix:localName, so prefix xsd and
    // localName int give xsd:int.
    String qname =
      (prefix.equals("") ? "" : (prefix + ":")) + localName;

    throw new SchemaException(
      "could not find a type with qname " + qname);
  }

  public Type newType(Namespaces namespaces, String prefix, String localName)
    throws SchemaException
  {
    for (int i = 0; i < typeFactories.length; i++)
    {
      Type type = typeFactories[i].newType(namespaces, prefix, localName);

      if (type != null)
        return type;
    }

    String qname =
      (prefix.equals("") ? "" : (prefix + ":")) + localName;

    throw new SchemaException(
      "could not find a type with qname " + qname);
  }
}
