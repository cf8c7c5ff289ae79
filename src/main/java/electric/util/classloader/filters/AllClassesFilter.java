/*
 * A class filter whose accept returns true for every class name.
 */
package electric.util.classloader.filters;

/**
 * Accepts every class, so the parent loader is always asked first.
 */
public final class AllClassesFilter implements IClassFilter
{
  public boolean accept( String className )
  {
    return true;
  }
}
