/*
 * Reports that the virtual machine supports context class loaders and getParent; both answers are
 * always true.
 */
package electric.util.java;

/**
 * Features of the running virtual machine.
 */
public final class VMOptions
{
  public static boolean supportsContextClassLoader()
    {
    return true;
    }

  public static boolean supportsGetParent()
    {
    return true;
    }
}
