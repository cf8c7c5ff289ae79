/*
 * Decides from a class name alone whether a class is accepted.
 */
package electric.util.classloader.filters;

/**
 * Picks the classes that a TrackingClassLoader asks its parent for first.
 */
public interface IClassFilter
{
  boolean accept( String className );
}
