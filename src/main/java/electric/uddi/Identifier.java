/*
 * Adds identifier-bag reading and writing to KeyedReference. Each element is still written as
 * keyedReference, so only the surrounding bag marks it as an identifier.
 */
package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * An identifier of an entity, such as a tax number, in the identifier system of a tModel.
 */
public final class Identifier extends KeyedReference
{
  public Identifier()
  {}

  public Identifier( String name, String value )
  {
    super( name, value );
  }

  public Identifier( String name, String value, String tModelKey )
  {
    super( name, value, tModelKey );
  }

  public static void writeList( IWriter writer, Identifier[] identifiers ) throws IOException
  {
    // The bag name is fixed here, which pairs with readList being given that bag's reader.
    UDDIUtil.writeList( writer, "identifierBag", identifiers );
  }

  /**
   * Reads the children of an identifierBag element.
   */
  public static Identifier[] readList( IReader reader )
  {
    return (Identifier[]) UDDIUtil.readList( reader, Identifier.class );
  }

  /**
   * Reads the keyedReference child of the element, or returns null if there is none.
   */
  public static Identifier readIdentifier( IReader reader ) throws IOException
  {
    IReader node = reader.getReader( "keyedReference" );

    // Returns null rather than an empty Identifier, so callers can tell a missing element from one
    // with no attributes.
    if ( node == null )
    {
      return null;
    }

    Identifier identifier = new Identifier();
    identifier.read( node );
    return identifier;
  }
}
