/*
 * Builds instances of a described class and reports their type. It carries the class loader used
 * to find that class and writes its own description back into a service element.
 */
package electric.util.constructor;

import electric.xml.Element;

/**
 * Makes instances of a class described in a service descriptor.
 */
public interface IInstantiator
{
  Object newInstance() throws Exception;

  /**
   * The class of the instances made.
   */
  Class getReturnType() throws ClassNotFoundException;

  ClassLoader getClassLoader();

  void setClassLoader( ClassLoader classLoader );

  /**
   * Adds the element describing this instantiator to the service element.
   */
  void writeDescriptor( Element service );
}
