/*
 * Adds xsd:import elements to schemas. The form that takes a type walks up from a declaration to
 * its enclosing schema element and checks whether the type's namespace is foreign. If it is, the
 * namespace is passed to the other form, which skips duplicates and inserts the import.
 */
package electric.xml.io.schema;

import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.Type;

/**
 * Adds xsd:import declarations to schemas.
 */
public final class SchemaLocations
{
  /**
   * Adds an import of the namespace at the start of the schema unless the schema already imports
   * it; a null location writes no schemaLocation.
   */
  public static void appendImport( Element schema, String namespace, String location )
    {
    // Null or empty namespaces are never imported.
    if ( namespace == null || namespace.equals( "" ) )
      return;

    Elements imports = schema.getElements( "import" );
    while ( imports.hasMoreElements() )
      if ( namespace.equals( imports.next().getAttributeValue( "namespace" ) ) )
        return;

    Element element = schema.insertElement( "import" );
    // The import takes whatever prefix the schema uses for the default XML schema namespace, with
    // "xsd" as the suggested prefix.
    element.setName( schema.getPrefix( SchemaProperties.getDefaultSchema(), "xsd" ), "import" );
    element.setAttribute( "namespace", namespace );
    if ( location != null )
      element.setAttribute( "schemaLocation", location );
    }

  /**
   * Imports the namespace of the type into the schema that holds the element, unless the type is
   * of the schema's own namespace or of XML schema.
   */
  public static void appendImport( Element element, Type type )
    {
    Element schema = element;
    // Stops at the first ancestor named "schema", or at the topmost element if there is none.
    while ( schema.getParentElement() != null && !schema.getName().equals( "schema" ) )
      schema = schema.getParentElement();

    String targetNamespace = schema.getAttributeValue( "targetNamespace" );
    // Example: a type in urn:b referenced from a schema whose targetNamespace is urn:a causes an
    // import of urn:b without a schemaLocation.
    if ( !type.getNamespace().equals( targetNamespace == null ? "" : targetNamespace ) && !SchemaProperties.isXSD( type.getNamespace() ) )
      appendImport( schema, type.getNamespace(), null );
    }
}
