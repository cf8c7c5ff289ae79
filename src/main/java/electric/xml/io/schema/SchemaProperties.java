/*
 * Holds process-wide static settings that the schema and type code reads: which namespaces count
 * as XML Schema, the namespace a new schema is given (AnyType builds its schema from it), and the
 * namespace prefix for Java packages. The setters replace a value for every later caller in the
 * process, and nothing synchronizes them.
 */
package electric.xml.io.schema;

/**
 * Global schema settings: the known and the default XML schema versions, the namespaces of this
 * platform and the namespace prefix of Java packages.
 */
public final class SchemaProperties
{
  /**
   * Order matters only for the scan in isXSD; any entry counts as a schema namespace.
   */
  private static String[] xsds = { "http://www.w3.org/2001/XMLSchema", "http://www.w3.org/2000/10/XMLSchema", "http://www.w3.org/1999/XMLSchema" };
  /**
   * Same text as the first xsds entry but held apart, so setXSDS leaves the default schema
   * unchanged.
   */
  private static String defaultSchema = "http://www.w3.org/2001/XMLSchema";
  private static String namespaces = "http://www.product.example/package/";

  public static String[] getXSDS()
    {
    return xsds;
    }

  public static void setXSDS( String[] xsds )
    {
    // The array is stored as given, not copied, so later changes to the caller's array show
    // through in isXSD.
    SchemaProperties.xsds = xsds;
    }

  public static String getDefaultSchema()
    {
    return defaultSchema;
    }

  public static void setDefaultSchema( String defaultSchema )
    {
    SchemaProperties.defaultSchema = defaultSchema;
    }

  /**
   * The namespace of this platform's own extensions.
   */
  public static String getTmeNamespace()
    {
    return "http://www.product.example/";
    }

  /**
   * The namespace of the map: annotations in map files.
   */
  public static String getTmeMap()
    {
    return "http://www.product.example/map/";
    }

  /**
   * The prefix of the namespace of each Java package, e.g. the prefix followed by "java.util".
   */
  public static String getNamespaces()
    {
    return namespaces;
    }

  public static void setNamespaces( String namespaces )
    {
    SchemaProperties.namespaces = namespaces;
    }

  /**
   * Returns true if the namespace is one of the known XML schema versions.
   */
  public static boolean isXSD( String namespace )
    {
    // Exact string equality, tried in array order; a null namespace equals no entry and gives
    // false.
    for ( int i = 0; i < xsds.length; i++ )
      if ( xsds[ i ].equals( namespace ) )
        return true;

    return false;
    }
}
