/*
 * Reuses All unchanged except for the schema tag, so an xsd:sequence is read by name and written
 * in declaration order.
 */
package electric.xml.io.model;

import electric.xml.Element;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

/**
 * An xsd:sequence of elements.
 */
public class Sequence extends All
{
  public Sequence( Type owner )
    {
    super( owner );
    }

  public Sequence( Type owner, Element group ) throws SchemaException
    {
    super( owner, group );
    }

  protected String getTag()
    {
    return "sequence";
    }
}
