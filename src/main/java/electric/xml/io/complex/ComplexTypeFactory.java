/*
 * Supplies complex types to the type lookup through three entry points. A Java class gets a
 * ComplexType unless it is primitive or an array. A QName uses the schema's definition if there is
 * one, and otherwise the class named by the namespace's package mapping. A definition element
 * gives a ComplexType only when its tag is complexType. A null result means this factory has no
 * type for the request.
 */
package electric.xml.io.complex;

import electric.util.classloader.ClassLoaders;
import electric.xml.Element;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

/**
 * Makes complex types for Java classes (other than primitives and arrays) and for complexType
 * definitions. A name is looked up in the schemas of the namespaces, and otherwise as the class of
 * that name in the package of the namespace.
 */
public class ComplexTypeFactory implements ITypeFactory
{
  public Type newType( Namespaces namespaces, Class javaClass )
    {
    return javaClass.isPrimitive() || javaClass.isArray() ? null : new ComplexType( namespaces, javaClass );
    }

  public Type newType( Namespaces namespaces, String namespace, String name ) throws SchemaException
    {
    Schema schema = namespaces.getSchema( namespace );
    Element definition = schema == null ? null : schema.getDefinition( name );
    // A definition found in the schema is handed back to the namespaces along with its element.
    if ( definition != null )
      return namespaces.getTypeWithSchema( namespace, name, definition );

    // With no package mapped to the namespace there is no class name to try.
    if ( Mappings.getPackage( namespace ) == null )
      return null;

    try
      {
      return namespaces.getTypeWithJavaClass( ClassLoaders.loadClass( Mappings.getJavaName( namespace, name ) ) );
      }
    catch ( ClassNotFoundException ex )
      {
      // A class that cannot be loaded gives null rather than an error.
      return null;
      }
    }

  public Type newType( Namespaces namespaces, String namespace, String name, Element element ) throws SchemaException
    {
    return element.getName().equals( "complexType" ) ? new ComplexType( namespaces, namespace, name, element ) : null;
    }
}
