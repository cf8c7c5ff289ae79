/*
 * Gives a Java class an XML type whose content is either produced by the object itself or is the
 * base64 text of its Java serialization. writeObject and readObject choose the same branch by
 * asking whether the class implements ISerializable, so a value written one way is always read
 * back the same way. Such a type declares its content in a schema as an unbounded sequence of any
 * elements, because the content cannot be described further.
 */
package electric.xml.io.serialize;

import electric.util.Value;
import electric.util.string.Strings;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

/**
 * An ISerializable object writes and reads its own content; any other object is written as the
 * base64 text of its Java serialization.
 */
public class SerializeType extends Type
{
  public SerializeType( Namespaces namespaces, Class javaClass )
    {
    // The schema is the one found for the namespace that Mappings assigns to the class, and the
    // type name is what Strings.getLocalJavaName derives from the class name.
    super( namespaces.findSchema( Mappings.getNamespace( javaClass ) ), Strings.getLocalJavaName( javaClass.getName() ), javaClass );
    }

  public void writeObject( IWriter writer, Object object ) throws IOException
    {
    if ( object instanceof ISerializable )
      {
      ((ISerializable)object).write( writer );
      // The early return keeps the serialized text from being written after the object's own
      // content.
      return;
      }

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream output = new ObjectOutputStream( bytes );
    output.writeObject( object );
    // Closing flushes the stream's internal buffer into bytes; without it toByteArray could miss
    // the last written data.
    output.close();
    // The basic encoder puts no line breaks in the text; the MIME decoder in readObject also
    // accepts text that another writer has wrapped.
    writer.writeText( Base64.getEncoder().encodeToString( bytes.toByteArray() ) );
    }

  public void readObject( IReader reader, Value value ) throws IOException
    {
    try
      {
      Class javaClass = getJavaClassWithCheck();
      if ( ISerializable.class.isAssignableFrom( javaClass ) )
        {
        // Made through the no-argument constructor and placed in value before read is called, so
        // value already holds the object while its content is read.
        ISerializable object = (ISerializable)javaClass.newInstance();
        value.setObject( object );
        object.read( reader );
        }
      else
        value.setObject( new ObjectInputStream( new ByteArrayInputStream( Base64.getMimeDecoder().decode( reader.readString().trim() ) ) ).readObject() );
      }
    catch ( IOException ex )
      {
      // IOExceptions pass through as they are; every other failure, such as a missing class or a
      // failed constructor, is rethrown as an IOException that carries its toString text.
      throw ex;
      }
    catch ( Exception ex )
      {
      throw new IOException( ex.toString() );
      }
    }

  /**
   * The content is left undescribed, as any content.
   */
  public void writeSchema( Element schema ) throws SchemaException
    {
    String xsd = getXSDPrefix( schema );
    Element complexType = schema.addElement( xsd, "complexType" );
    complexType.setAttribute( "name", getName() );
    complexType.addElement( xsd, "sequence" ).addElement( xsd, "any" ).setAttribute( "maxOccurs", "unbounded" );
    }
}
