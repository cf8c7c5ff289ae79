/*
 * Maps xsd:anyType to java.lang.Object. On write it hands the value on to the type registered for
 * the value's own class and lets that type write a type mark first; on read, lacking any other
 * type, it returns the element's text as a String.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;

/**
 * xsd:anyType, the type of java.lang.Object: a value is written with the type of its class, and
 * an element without a type is read as its text.
 */
public class AnyType extends SimpleType
{
  public AnyType()
    {
    // The schema is taken from SchemaProperties once, here, so a later setDefaultSchema leaves
    // existing instances as they are.
    schema = new Schema( SchemaProperties.getDefaultSchema() );
    name = "anyType";
    javaName = "java.lang.Object";
    }

  public void writeObject( IWriter writer, Object value ) throws IOException
    {
    Type type = writer.getType( value.getClass() );
    // When the class of the value maps back to an AnyType, its toString text is written as it
    // stands; handing it on would call this same method again.
    if ( type instanceof AnyType )
      {
      writer.writeText( value.toString() );
      return;
      }

    type.writeType( writer );
    type.writeObject( writer, value );
    }

  public void readObject( IReader reader, Value value ) throws IOException
    {
    // The result is always a String, whatever the value looked like when it was written.
    value.setObject( reader.readString() );
    }
}
