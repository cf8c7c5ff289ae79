/*
 * A compiled XPath expression: prefixes are bound with setNamespace, then the expression runs
 * against a parent or node to select the first element, all elements or every node.
 */
package electric.xml;

/**
 * A compiled XPath expression. Prefixes used in the expression are bound with setNamespace before
 * it is evaluated; an unbound prefix gives an XPathException.
 */
public interface IXPath
{
  void setNamespace( String prefix, String namespace );

  /**
   * the first element selected from parent, or null if none
   */
  Element getElement( Parent parent );

  /**
   * the elements selected from parent
   */
  Elements getElements( Parent parent );

  /**
   * every node selected from node: elements, text, attributes and namespaces
   */
  Nodes getNodes( Node node );
}
