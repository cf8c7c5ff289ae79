/*
 * Receives batches of files added to, removed from or modified in a class path, one method for
 * each kind of change.
 */
package electric.util.classpath;

import java.io.File;

/**
 * Hears of class files and archives added to, removed from or modified in a class path.
 */
public interface IClassPathEventListener
{
  void classesAdded( File[] files );

  void classesRemoved( File[] files );

  void classesModified( File[] files );
}
