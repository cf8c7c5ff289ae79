/*
 * Returns a new TMEXPath for each request; it takes the parse tree from the cache when it can and
 * copies the bindings.
 */
package electric.xml.xpath;

import electric.xml.IXPath;
import electric.xml.IXPathFactory;

import java.util.Hashtable;

/**
 * Makes TMEXPath objects; the factory XPath falls back on.
 */
public class TMEXPathFactory implements IXPathFactory
{
  public IXPath newXPath( String xpath, Hashtable namespaces )
  {
    return new TMEXPath( xpath, namespaces );
  }
}
