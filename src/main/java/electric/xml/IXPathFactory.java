package electric.xml;

import java.util.Hashtable;

/**
 * Creates XPath objects. Registered through XPath.setFactory and XPath.addFactory.
 */
public interface IXPathFactory
{
  /**
   * @param xpath the expression
   * @param namespaces prefix to namespace bindings, or null
   */
  IXPath newXPath( String xpath, Hashtable namespaces );
}
