/*
 * Implemented by classes that do their own XML serialization through an IWriter and an IReader.
 */
package electric.xml.io;

import java.io.IOException;

/**
 * An object that writes and reads its own XML form.
 */
public interface ISerializable
{
  void write( IWriter writer ) throws IOException;

  void read( IReader reader ) throws IOException;
}
