/*
 * Converts the arrays of ISerializable items in UDDI documents to and from XML, along with lists
 * of plain strings and a debug rendering of a single object. readList builds an array of the
 * requested runtime class, so callers can cast the result to, for example, TModel[].
 */
package electric.uddi.util;

import electric.util.WrappedException;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Writing and reading of the lists in UDDI documents. The items are ISerializable objects, each
 * of which writes its own element and reads it back.
 */
public final class UDDIUtil
{
  /**
   * Writes the items inside a wrapper element with the name.
   */
  public static void writeList( IWriter writer, String name, Object[] list ) throws IOException
  {
    // The wrapper element is created even when the list is empty.
    writeList( writer.writeElement( name ), list );
  }

  public static void writeList( IWriter writer, Object[] list ) throws IOException
  {
    // Every item must implement ISerializable, or the cast throws a ClassCastException.
    for ( int i = 0; i < list.length; i++ )
    {
      ((ISerializable) list[i]).write( writer );
    }
  }

  /**
   * Reads every child of the element as an item of the class; an empty array for a null reader,
   * as for an optional wrapper that is missing.
   */
  public static Object[] readList( IReader reader, Class type )
  {
    // A null reader yields an empty array of the requested type instead of failing.
    return readList( reader == null ? new IReader[0] : reader.getReaders(), type );
  }

  /**
   * Returns an array of the class, with one item read from each reader. The class needs a public
   * constructor without arguments; a failing read is thrown as a WrappedException.
   */
  public static Object[] readList( IReader[] readers, Class type )
  {
    // Array.newInstance gives the array the item class as its runtime type, which is what makes
    // callers' casts to a typed array succeed.
    Object[] list = (Object[]) Array.newInstance( type, readers.length );

    try
    {
      for ( int i = 0; i < list.length; i++ )
      {
        // A new instance per reader, so items never share state.
        ISerializable item = (ISerializable) type.getConstructor().newInstance();
        item.read( readers[i] );
        list[i] = item;
      }
    }
    catch ( Exception exception )
    {
      // Failures to construct or read an item are rethrown unchecked, and the partly filled array
      // is dropped.
      throw new WrappedException( exception );
    }

    return list;
  }

  /**
   * Writes each string as the text of a child with the name.
   */
  public static void writeStrings( IWriter writer, String name, String[] strings )
  {
    for ( int i = 0; i < strings.length; i++ )
    {
      // Each string becomes its own child element with the same name, in array order.
      writer.writeString( name, strings[i] );
    }
  }

  public static String[] readStrings( IReader reader, String name )
  {
    // Collects every child with that name, and the strings are returned in document order.
    IReader[] readers = reader.getReaders( name );
    String[] strings = new String[ readers.length ];

    for ( int i = 0; i < strings.length; i++ )
    {
      strings[i] = readers[i].readString();
    }

    return strings;
  }

  /**
   * Returns the XML text of an ISerializable object, or the text of the exception writing it.
   */
  public static String toString( Object object )
  {
    try
    {
      IWriter writer = new LiteralWriter();
      ((ISerializable) object).write( writer );
      // The object must be ISerializable; a write failure returns the exception's text instead of
      // the XML.
      return writer.getElement().toString();
    }
    catch ( IOException exception )
    {
      return exception.toString();
    }
  }
}
