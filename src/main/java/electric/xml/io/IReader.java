/*
 * Reader interface used by deserializers. It exposes the current element and its document, moves
 * to child elements and child readers by name or position, and converts element text into
 * primitives, strings, values and typed objects. Objects registered by id let a later reference
 * resolve to the same instance, and named properties carry extra state between reads.
 */
package electric.xml.io;

import electric.util.Value;
import electric.xml.Attribute;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * Reads Java values from an XML element.
 */
public interface IReader
{
  String getVersion();

  Document getDocument();

  Element getElement();

  Element readElement( String name );

  Elements readElements( String name );

  Elements readElements();

  /**
   * Returns the children as an array rather than an enumeration.
   */
  Element[] getUnreadElements();

  String readName();

  Attribute readAttribute( String name );

  String readAttributeValue( String name );

  boolean isNil();

  /**
   * Gives a reader for a child by position; getReader and getReaders select children by name
   * instead.
   */
  IReader getReaderAt( int index );

  /**
   * Returns a reader for the child with the name, or null.
   */
  IReader getReader( String name );

  IReader[] getReaders( String name );

  IReader[] getReaders();

  IReader[] getRemainingReaders();

  String readText();

  /**
   * Each primitive read has a form for the current element and one taking a child name; both
   * declare IOException for text that cannot be converted.
   */
  boolean readBoolean() throws IOException;

  boolean readBoolean( String name ) throws IOException;

  byte readByte() throws IOException;

  byte readByte( String name ) throws IOException;

  char readChar() throws IOException;

  char readChar( String name ) throws IOException;

  short readShort() throws IOException;

  short readShort( String name ) throws IOException;

  int readInt() throws IOException;

  int readInt( String name ) throws IOException;

  long readLong() throws IOException;

  long readLong( String name ) throws IOException;

  float readFloat() throws IOException;

  float readFloat( String name ) throws IOException;

  double readDouble() throws IOException;

  double readDouble( String name ) throws IOException;

  /**
   * Unlike the primitive reads, the string reads declare no exception.
   */
  String readString();

  String readString( String name );

  /**
   * Returns the type named by the element's xsi:type or arrayType attribute, or null.
   */
  Type getType() throws SchemaException;

  Object readObject() throws IOException;

  Object readObject( String name ) throws IOException;

  /**
   * The overloads taking a Type or a Class let the caller supply the type instead of relying on
   * getType.
   */
  Object readObject( Type type ) throws IOException;

  Object readObject( Class javaClass ) throws IOException;

  Object readObject( String name, Type type ) throws IOException;

  /**
   * Registers an object under an id, so that a reference to the id reads it.
   */
  void addObject( String id, Object object );

  Object getObject( String id );

  /**
   * Returns the result wrapped in a Value, with an overload that takes the Type to read with.
   */
  Value readValue() throws IOException;

  Value readValue( Type type ) throws IOException;

  /**
   * Properties are plain name-value pairs read back with getProperty.
   */
  void addProperty( String name, Object value );

  Object getProperty( String name );
}
