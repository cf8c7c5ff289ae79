/*
 * Reads an attribute declaration and converts its value to and from text through its simple type.
 * Writing sets the attribute only for a non-null value. Reading sets the value only when the
 * attribute is present. writeSchema writes use="required" again when the declaration had it.
 */
package electric.xml.io.schema;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.simple.SimpleType;

import java.io.IOException;

/**
 * An attribute declaration of a complex type; its type is a simple type.
 */
public class SchemaAttribute extends SchemaEntry
{
  private boolean required;

  public SchemaAttribute( Type owner, Element element ) throws SchemaException
    {
    super( owner.getSchema(), owner, element );
    // Any use value other than "required", including none, is treated as optional.
    required = "required".equals( element.getAttributeValue( "use" ) );
    }

  public void writeObject( IWriter writer, Object value ) throws IOException
    {
    // getType must resolve to a SimpleType for this cast, and the one in readObject, to succeed.
    if ( value != null )
      writer.writeAttribute( name, ((SimpleType)getType()).toString( value ) );
    }

  public void readObject( IReader reader, Value value ) throws IOException
    {
    String text = reader.readAttributeValue( name );
    // An absent attribute leaves the value as it was.
    if ( text != null )
      value.setObject( ((SimpleType)getType()).valueOf( text ) );
    }

  public void writeSchema( Element parent, boolean annotate ) throws SchemaException
    {
    Element element = parent.addElement( parent.getPrefix(), "attribute" );
    element.setAttribute( "name", name );
    writeType( element, annotate );
    if ( required )
      element.setAttribute( "use", "required" );
    if ( annotate && accessor != null )
      accessor.annotateSchema( element );
    }
}
