/*
 * Pluggable source of Type objects, asked as one of a chain of factories; Mappings is one
 * implementation, answering from its built-in and map-file mappings.
 */
package electric.xml.io;

import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

/**
 * Makes types for Java classes and schema names; each method returns null for what it does not
 * know, so that the next factory is asked.
 */
public interface ITypeFactory
{
  Type newType( Namespaces namespaces, Class javaClass ) throws SchemaException;

  Type newType( Namespaces namespaces, String namespace, String name ) throws SchemaException;

  /**
   * Makes the type that the schema element (a complexType or simpleType) defines.
   */
  Type newType( Namespaces namespaces, String namespace, String name, Element element ) throws SchemaException;
}
