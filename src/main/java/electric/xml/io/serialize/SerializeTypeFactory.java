/*
 * Decides which Java classes get a SerializeType. Classes that implement ISerializable always do;
 * other Serializable classes do only while the static switch is on. Names and schema definitions
 * are never turned into types here, so such types come into being only from a Java class.
 */
package electric.xml.io.serialize;

import electric.xml.Element;
import electric.xml.io.ISerializable;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;

import java.io.Serializable;

/**
 * Makes the types of classes that serialize themselves (ISerializable) and, if so configured, of
 * other Serializable classes through Java serialization.
 */
public class SerializeTypeFactory implements ITypeFactory
{
  /**
   * Static, so one switch covers every factory in the process; it starts as false.
   */
  private static boolean useJavaSerialization;

  public static void setUseJavaSerialization( boolean useJavaSerialization )
    {
    SerializeTypeFactory.useJavaSerialization = useJavaSerialization;
    }

  public Type newType( Namespaces namespaces, Class javaClass )
    {
    // With the switch on, a Serializable class still gets no type when it is an array or an
    // interface. For example, a Serializable class that is not an array or interface gets a
    // SerializeType; String[] gets null.
    if ( ISerializable.class.isAssignableFrom( javaClass ) || (useJavaSerialization && !javaClass.isArray() && !javaClass.isInterface() && Serializable.class.isAssignableFrom( javaClass )) )
      return new SerializeType( namespaces, javaClass );

    return null;
    }

  public Type newType( Namespaces namespaces, String namespace, String name )
    {
    // Returns null, so a name alone never yields a SerializeType.
    return null;
    }

  public Type newType( Namespaces namespaces, String namespace, String name, Element element )
    {
    return null;
    }
}
