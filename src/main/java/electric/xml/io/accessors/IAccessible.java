/*
 * Implemented by the holders of accessors, which query it on each use and may get a
 * SchemaException.
 */
package electric.xml.io.accessors;

import electric.xml.io.schema.SchemaException;

/**
 * The owner of an accessor: the class whose member is accessed, and the Java type of the value.
 */
public interface IAccessible
{
  Class getAccessibleJavaClass() throws SchemaException;

  String getAccessibleJavaName() throws SchemaException;
}
