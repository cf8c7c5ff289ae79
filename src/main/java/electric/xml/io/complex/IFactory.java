/*
 * Makes the object that a ComplexType fills in, with the reader available to the implementation.
 */
package electric.xml.io.complex;

import java.io.IOException;

import electric.xml.io.IReader;

/**
 * Makes the object that a complex type reads its content into.
 */
public interface IFactory
{
  Object newInstance( IReader reader ) throws IOException;
}
