/*
 * Utility for canonical output ordering: it drains a node enumeration into an array, sorts it with
 * the given comparator and wraps the result in a new Nodes.
 */
package electric.xml.canonical;

import electric.util.comparators.IComparator;
import electric.util.sorting.BubbleSort;
import electric.xml.Nodes;

import java.util.Arrays;
import java.util.Vector;

public final class NodeUtil
{
  /**
   * The remaining nodes of nodes in the order of comparator; equal nodes keep their order.
   */
  public static Nodes sortNodes( Nodes nodes, IComparator comparator )
  {
    Vector vector = new Vector();

    // Consumes the enumeration, so the caller's nodes are exhausted afterwards.
    while( nodes.hasMoreElements() )
      vector.addElement( nodes.nextElement() );

    Object[] array = vector.toArray();
    BubbleSort.sort( array, comparator );
    return new Nodes( new Vector( Arrays.asList( array ) ) );
  }
}
