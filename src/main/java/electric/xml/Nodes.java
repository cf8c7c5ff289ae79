/*
 * Holds a Vector of nodes with a cursor: nextElement advances index, while item and getLength read
 * by position and ignore the cursor.
 */
package electric.xml;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.NodeList;

/**
 * An enumeration over a fixed list of nodes, also readable as a DOM NodeList.
 */
public class Nodes implements Enumeration, NodeList
{
    protected Vector nodes;
    protected int index;

    public Nodes()
    {
        this( new Vector() );
    }

    public Nodes( Vector nodes )
    {
        // The vector is kept as given, not copied.
        this.nodes = nodes;
    }

    public boolean hasMoreElements()
    {
        return index < nodes.size();
    }

    public Object nextElement()
    {
        return nodes.elementAt( index++ );
    }

    public Node nextNode()
    {
        return (Node) nextElement();
    }

    public int size()
    {
        return nodes.size();
    }

    public org.w3c.dom.Node item( int i )
    {
        // Only the upper bound is checked: an i past the end gives null, while a negative i
        // throws.
        return i < nodes.size() ? (org.w3c.dom.Node) nodes.elementAt( i ) : null;
    }

    public int getLength()
    {
        return nodes.size();
    }
}
