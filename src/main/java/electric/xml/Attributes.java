/*
 * Enumerates attributes, with next casting each item of the given vector.
 */
package electric.xml;

import java.util.Vector;

public class Attributes extends Nodes
{
    public Attributes( Vector attributes )
    {
        super( attributes );
    }

    public Attribute next()
    {
        return (Attribute) nextElement();
    }
}
