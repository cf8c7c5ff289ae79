/*
 * A Nodes enumeration cast to Element, where current() gives back the element that the last next()
 * call returned.
 */
package electric.xml;

import java.util.Vector;

public class Elements extends Nodes
{
    public Elements( Vector elements )
    {
        super( elements );
    }

    public Element next()
    {
        return (Element) nextElement();
    }

    /**
     * The element that next() returned last.
     */
    public Element current()
    {
        return (Element) nodes.elementAt( index - 1 );
    }
}
