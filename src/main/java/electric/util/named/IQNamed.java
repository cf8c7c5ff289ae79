/*
 * Adds a namespace to INamed, plus a qualified name that combines the namespace and the name.
 */
package electric.util.named;

/**
 * An object named by a namespace and a local name.
 */
public interface IQNamed extends INamed
{
  String getNamespace();

  /**
   * Returns "namespace:name", or the name alone in the global namespace.
   */
  String getQName();
}
