/*
 * canSetAccessible always returns true; setAccessible tries each object in turn and ignores a
 * RuntimeException from any one, so the rest of the array is still processed.
 */
package electric.util.reflect;

import java.lang.reflect.AccessibleObject;

/**
 * Turns off the language access checks on fields and methods where the VM allows it.
 */
public final class Accessibility
{
  public static boolean canSetAccessible()
    {
    return true;
    }

  /**
   * Objects the VM refuses (e.g. members of closed modules) keep their access checks.
   */
  public static void setAccessible( AccessibleObject[] objects, boolean flag )
    {
    for ( int i = 0; i < objects.length; i++ )
      try
        {
        objects[ i ].setAccessible( flag );
        }
      catch ( RuntimeException ex )
        {
        }
    }
}
