/*
 * Serializes attachments by reference. Writing puts only an href attribute, holding the id the
 * MIMEData generates. Reading looks that href up with the reader's getObject and stores what it
 * finds. isStandard returns true for this type.
 */
package electric.xml.io.mime;

import electric.util.Value;
import electric.util.mime.MIMEData;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

import java.io.IOException;

/**
 * An attachment (MIMEData): the element refers to it with an href of its content id, and the
 * reader resolves the href among the attachments registered with it.
 */
public class MIMEType extends Type
{
  public boolean isStandard()
    {
    return true;
    }

  public void writeObject( IWriter writer, Object object ) throws IOException
    {
    writer.writeAttribute( "href", ((MIMEData)object).generateId() );
    }

  public void readObject( IReader reader, Value value ) throws IOException
    {
    Object object = reader.getObject( reader.readAttributeValue( "href" ) );
    // The object registered under the href may be wrapped in a Value; in that case its contents
    // are unwrapped, so the caller gets the attachment itself.
    value.setObject( object instanceof Value ? ((Value)object).getObject() : object );
    }
}
