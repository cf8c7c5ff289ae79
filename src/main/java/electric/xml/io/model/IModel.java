/*
 * Defines the content model that a complex type delegates to. writeObject and readObject carry an
 * object's content to and from XML. writeSchema and writeJava produce its declaration and Java
 * source, addDependencies collects the types it uses, and getSchemaEntry finds a member by name.
 */
package electric.xml.io.model;

import electric.util.Value;
import electric.util.java.JavaSource;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.SchemaEntry;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Vector;

/**
 * The content model of a complex type.
 */
public interface IModel
{
  /**
   * Writes the content of the object.
   */
  void writeObject( IWriter writer, Object object ) throws IOException;

  /**
   * Reads the content into the value's object.
   */
  void readObject( IReader reader, Value value ) throws IOException;

  /**
   * Adds the model to a complexType element and returns the element that takes its attributes.
   */
  Element writeSchema( Element complexType, boolean annotate ) throws SchemaException;

  void writeJava( JavaSource source ) throws SchemaException;

  /**
   * Appends the types of the members to the vector the caller supplies.
   */
  void addDependencies( Vector dependencies ) throws SchemaException;

  /**
   * Returns the element or attribute with the name, or null.
   */
  SchemaEntry getSchemaEntry( String name ) throws SchemaException;
}
