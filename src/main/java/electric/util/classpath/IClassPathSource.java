/*
 * Supplies the current class path as an array of directory and archive paths.
 */
package electric.util.classpath;

/**
 * Supplies the directories and archives a TrackingClassLoader reads. A changed class path comes
 * as a new array.
 */
public interface IClassPathSource
{
  String[] getClassPath();
}
