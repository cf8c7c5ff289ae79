/*
 * Receives from MonitoredRoot.cycle the files of each change kind; it is never called with an
 * empty array.
 */
package electric.util.directory.monitored;

import java.io.File;

/**
 * Hears of the files that a MonitoredRoot found added, removed or modified since its last cycle.
 */
public interface IFileEventListener
{
  void filesAdded( File[] files );

  void filesRemoved( File[] files );

  void filesModified( File[] files );
}
