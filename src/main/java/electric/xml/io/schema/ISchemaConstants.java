package electric.xml.io.schema;

/**
 * Names shared by the schema and serialization classes.
 */
public interface ISchemaConstants
{
  /**
   * XML schema types that win over other types mapped to the same Java class.
   */
  String[] DOMINANT_SIMPLE_TYPE_NAMES =
    { "string", "boolean", "byte", "short", "int", "long", "float", "double", "decimal", "integer", "dateTime", "base64Binary", "anyType" };
}
