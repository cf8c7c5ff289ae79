/*
 * Writer interface used by serializers, the counterpart of IReader. It builds XML under a current
 * element: it adds child elements, names, attributes, namespace declarations and type markers, and
 * writes primitives, strings, nil and objects, either by Java value and type or by a schema
 * element or attribute declaration. A flag read by getTypeOmissionDisabled and set by
 * setDisableTypeOmissions decides whether types may be left out of the output.
 */
package electric.xml.io;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.schema.SchemaAttribute;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * Writes Java values into an XML element. Where a method takes two names before the value, they
 * are the prefix and the local name of the new element.
 */
public interface IWriter
{
  String getVersion();

  Document getDocument();

  Element getElement();

  /**
   * The writeElement overloads return an IWriter through which the caller keeps writing.
   */
  IWriter writeElement();

  IWriter writeElement( String name );

  IWriter writeElement( String prefix, String name );

  IWriter writeElement( Element element );

  IWriter writeName( String name );

  IWriter writeName( String prefix, String name );

  IWriter writeAttribute( String name, String value );

  IWriter writeAttribute( String prefix, String name, String value );

  IWriter writeNamespace( String prefix, String uri );

  IWriter writeType( Type type ) throws IOException;

  IWriter writeType( String type ) throws IOException;

  /**
   * Resolves the Type for a Java class, which may fail with SchemaException.
   */
  Type getType( Class javaClass ) throws SchemaException;

  boolean getTypeOmissionDisabled();

  void setDisableTypeOmissions( boolean disableTypeOmissions );

  void writeText( String text );

  /**
   * Each primitive write has a form for the current element and one taking a child name, and none
   * declares an exception.
   */
  void writeBoolean( boolean value );

  void writeBoolean( String name, boolean value );

  void writeChar( char value );

  void writeChar( String name, char value );

  void writeByte( byte value );

  void writeByte( String name, byte value );

  void writeShort( short value );

  void writeShort( String name, short value );

  void writeInt( int value );

  void writeInt( String name, int value );

  void writeLong( long value );

  void writeLong( String name, long value );

  void writeFloat( float value );

  void writeFloat( String name, float value );

  void writeDouble( double value );

  void writeDouble( String name, double value );

  void writeString( String text );

  void writeString( String name, String text );

  /**
   * Writes nil with no other content.
   */
  void writeNil();

  /**
   * Only the object writes declare IOException, since they go through types that may fail.
   */
  void writeObject( Object object ) throws IOException;

  void writeObject( Object object, Type type ) throws IOException;

  void writeObject( String name, Object object ) throws IOException;

  void writeObject( String prefix, String name, Object object ) throws IOException;

  void writeObject( String name, Object object, Type type ) throws IOException;

  void writeObject( String prefix, String name, Object object, Type type ) throws IOException;

  /**
   * Writes the value with its type even where the declared type is the same.
   */
  void writeObjectDisablingTypeOmission( String name, Object object, Type type ) throws IOException;

  void writeObjectDisablingTypeOmission( String prefix, String name, Object object, Type type ) throws IOException;

  /**
   * Writes the value as a schema element or attribute declaration describes it, rather than by a
   * name and Type.
   */
  void writeObject( SchemaElement element, Object object ) throws IOException;

  void writeObject( SchemaAttribute attribute, Object object ) throws IOException;
}
