/*
 * Holds process-wide XPath settings in static fields: a main factory, a list of added factories
 * and a flag for caching parsed expressions. getFactory(int) falls back to the built-in factory
 * and so never returns null, while getFactory() can.
 */
package electric.xml;

import electric.xml.xpath.TMEXPathFactory;

import java.util.Vector;

/**
 * Registry of XPath factories. Index 0 is the main factory (setFactory), the added factories
 * follow in the order added. An index with no factory gets the built-in TMEXPathFactory.
 */
public final class XPath
{
  private static final IXPathFactory builtIn = new TMEXPathFactory();
  private static IXPathFactory factory;
  private static final Vector factories = new Vector();
  private static boolean cacheByDefault;

  /**
   * the main factory, or null if none is set
   */
  public static IXPathFactory getFactory()
  {
    return factory;
  }

  public static IXPathFactory getFactory( int index )
  {
    // With two added factories, index 2 gives the second added one and index 3 gives null here,
    // which the next line turns into the built-in factory.
    IXPathFactory result = (index == 0 ? factory : index <= factories.size() ? (IXPathFactory)factories.elementAt( index - 1 ) : null);
    return (result == null ? builtIn : result);
  }

  public static void setFactory( IXPathFactory factory )
  {
    XPath.factory = factory;
  }

  public static void addFactory( IXPathFactory factory )
  {
    factories.addElement( factory );
  }

  /**
   * if true, parsed expressions are kept and reused by later XPaths with the same expression
   */
  public static void setCacheByDefault( boolean cache )
  {
    cacheByDefault = cache;
  }

  public static boolean getCacheByDefault()
  {
    return cacheByDefault;
  }
}
