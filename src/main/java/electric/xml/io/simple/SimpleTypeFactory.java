/*
 * Turns simpleType elements found in a schema into SimpleType objects. It makes nothing from a
 * Java class or from a name alone, so built-in simple types must come from elsewhere.
 */
package electric.xml.io.simple;

import electric.xml.Element;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;

/**
 * Makes the simple types that schemas define; built-in simple types come from the mappings.
 */
public class SimpleTypeFactory implements ITypeFactory
{
  public Type newType( Namespaces namespaces, Class javaClass )
    {
    return null;
    }

  public Type newType( Namespaces namespaces, String namespace, String name )
    {
    return null;
    }

  public Type newType( Namespaces namespaces, String namespace, String name, Element element )
    {
    // Any element other than simpleType, such as complexType, gives null.
    return element.getName().equals( "simpleType" ) ? new SimpleType( namespaces, namespace, name, element ) : null;
    }
}
