/*
 * Comparator used to sort XPath namespace nodes for canonical output.
 */
package electric.xml.canonical;

import electric.util.comparators.IComparator;
import electric.xml.xpath.XPathNamespace;

/**
 * Orders namespace nodes by prefix, the default namespace (prefix "xmlns") first.
 */
public class NamespaceComparator implements IComparator
{
  public int compare( Object n1, Object n2 )
  {
    String prefix1 = ((XPathNamespace) n1).getPrefix();
    String prefix2 = ((XPathNamespace) n2).getPrefix();

    if( prefix1.equals( prefix2 ) )
      return 0;

    // Unequal prefixes: "xmlns" goes first, otherwise String.compareTo orders by UTF-16 code
    // units, so uppercase prefixes precede lowercase ones.
    return (prefix1.equals( "xmlns" ) ? -1 : prefix2.equals( "xmlns" ) ? 1 : prefix1.compareTo( prefix2 ));
  }
}
