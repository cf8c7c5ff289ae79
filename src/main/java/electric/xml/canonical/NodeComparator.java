/*
 * Orders attribute nodes for canonical output; the exclusive canonicalizer sorts each element's
 * attributes with it before writing them.
 */
package electric.xml.canonical;

import electric.util.comparators.IComparator;
import electric.xml.Node;

public class NodeComparator implements IComparator
{
  public NodeComparator()
  {
  }



  public int compare( Object n1, Object n2)
  {
    Node node1=(Node)n1;
    Node node2=(Node)n2;
    String uri1=node1.getNamespaceURI();
    String uri2=node2.getNamespaceURI();
    // A node with no namespace URI sorts before any node that has one; two nodes without URIs fall
    // through to the local-name comparison.
    if(uri1 == null && uri2 !=null)
      return -1;
    if(uri1 != null && uri2==null)
      return 1;
    int result=0;
    if(uri1!=null&&uri2!=null)
    {
      result=uri1.compareTo(uri2);
      if(result != 0)
        return result;
    }
    String localName1=node1.getLocalName();
    String localName2=node2.getLocalName();
    return localName1.compareTo(localName2);

  }
}
