/*
 * Accepts the class names that begin with a fixed prefix.
 */
package electric.util.classloader.filters;

/**
 * Accepts the classes whose name starts with a prefix, e.g. "electric.".
 */
public final class PrefixFilter implements IClassFilter
{
  private String prefix;

  public PrefixFilter( String prefix )
  {
    this.prefix = prefix;
  }

  public boolean accept( String className )
  {
    // The test is case-sensitive and covers subpackages, since "electric." also matches
    // "electric.util.X".
    return className.startsWith( prefix );
  }
}
