/*
 * Declares one method, getName, for objects that expose a name.
 */
package electric.util.named;

/**
 * An object with a name.
 */
public interface INamed
{
  String getName();
}
