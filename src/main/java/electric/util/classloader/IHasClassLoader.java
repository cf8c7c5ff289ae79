/*
 * Exposes the class loader that an object's classes were loaded through.
 */
package electric.util.classloader;

/**
 * An object that has the class loader of its classes.
 */
public interface IHasClassLoader
{
	ClassLoader getClassLoader();
}
