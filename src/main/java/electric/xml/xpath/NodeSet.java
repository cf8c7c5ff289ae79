/*
 * Keeps a list of nodes in first-added order together with a hash set for membership, which
 * together make a duplicate-free NodeList. Duplicates are decided by equals and hashCode, so two
 * XPathNamespace nodes with the same owner element and prefix count as one.
 */
package electric.xml.xpath;

import electric.xml.Node;
import electric.xml.Nodes;

import java.util.HashSet;
import java.util.Vector;

import org.w3c.dom.NodeList;

/**
 * A set of nodes in the order they were added; adding a node it holds already does nothing.
 */
public class NodeSet implements NodeList
{
  /**
   * Holds the order of nodes for item and getLength.
   */
  private final Vector nodes = new Vector();
  /**
   * Kept in step with nodes: a node is in one exactly when it is in the other.
   */
  private final HashSet members = new HashSet();

  public NodeSet()
  {
  }

  public NodeSet( NodeSet nodeset )
  {
    add( nodeset );
  }

  public NodeSet( Nodes nodes )
  {
    // Consumes the enumeration it is given.
    while( nodes.hasMoreElements() )
      add( nodes.nextNode() );
  }

  public void add( Node node )
  {
    // Set.add returns false for a node already held, so the list never takes a duplicate.
    if( members.add( node ) )
      nodes.addElement( node );
  }

  public void add( NodeSet nodeset )
  {
    for( int i = 0; i < nodeset.nodes.size(); i++ )
      add( (Node) nodeset.nodes.elementAt( i ) );
  }

  public boolean contains( Node node )
  {
    return members.contains( node );
  }

  public org.w3c.dom.Node item( int index )
  {
    // An index at or past the end gives null, as NodeList asks.
    return index < nodes.size() ? (org.w3c.dom.Node) nodes.elementAt( index ) : null;
  }

  public int getLength()
  {
    return nodes.size();
  }
}
