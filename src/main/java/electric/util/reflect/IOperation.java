/*
 * Names an operation and its argument classes, the keys for looking it up.
 */
package electric.util.reflect;

/**
 * An operation that can be looked up by name and argument classes.
 */
public interface IOperation
{
  String getName();

  Class[] getArgClasses();
}
