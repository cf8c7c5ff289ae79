/*
 * Holds the key and name that summarize one tModel in a tModel list, either copied from a full
 * TModel or read back from XML. write emits a tModelInfo element with the key as an attribute and
 * the name as a child element, and read takes the same two values back from a reader on that
 * element.
 */
package electric.uddi;

import electric.util.named.INamed;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * Summary information about a tModel: its key and name.
 */
public final class TModelInfo implements ISerializable, INamed, IUDDIConstants
{
  /**
   * Starts as the empty string, so an instance built with the no-argument constructor and never
   * read returns "" rather than null.
   */
  private String tModelKey = "";
  private String name;

  public TModelInfo()
  {}

  public TModelInfo( TModel tModel )
  {
    tModelKey = tModel.getTModelKey();
    name      = tModel.getName();
  }

  public String getTModelKey()
  {
    return tModelKey;
  }

  public String getName()
  {
    return name;
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter node = writer.writeElement( "tModelInfo" );
    node.writeAttribute( "tModelKey", tModelKey );
    node.writeString( "name", name );
  }

  public void read( IReader reader ) throws IOException
  {
    tModelKey = reader.readAttributeValue( "tModelKey" );
    name      = reader.readString( "name" );
  }
}
