/*
 * Reuses All for an xsd:choice. Reading is inherited, so only the elements present in the XML
 * change the value. Writing skips every element whose value is null.
 */
package electric.xml.io.model;

import electric.xml.Element;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * An xsd:choice group; only the element present is read, and only elements with values are
 * written.
 */
public class Group extends All
{
  public Group( Type owner, Element group ) throws SchemaException
    {
    super( owner, group );
    }

  public void writeObject( IWriter writer, Object object ) throws IOException
    {
    for ( int i = 0; i < getElements().length; i++ )
      {
      Object value = getElements()[ i ].getValue( object );
      // A null value is not written, so only the branch that is set appears in the output.
      if ( value != null )
        writer.writeObject( getElements()[ i ], value );
      }
    }

  protected String getTag()
    {
    return "choice";
    }
}
