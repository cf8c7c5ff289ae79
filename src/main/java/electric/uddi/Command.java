/*
 * Gives the list-shaped UDDI commands one serialization and a set of shared helpers. The
 * constructor fixes the element name, child name, entry type and initial list. write and read use
 * the type to choose between plain key strings and serializable entities, and subclasses implement
 * invoke on top of list. readAll, newKey, checkLimit and checkOwner are the lookup, key-generation
 * and permission checks the publish commands run before changing anything.
 */
package electric.uddi;

import electric.uddi.admin.User;
import electric.uddi.util.UDDIUtil;
import electric.util.UUID;
import electric.util.array.ArrayUtil;
import electric.xml.Document;
import electric.xml.ParseException;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralReader;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * The shared part of the UDDI commands whose API element holds a list of keys or entities, each
 * a child with the same name. They are UDDI 2.0 calls and need an authorization unless they are
 * inquiries. The checks of the publish commands are here too.
 */
abstract class Command implements ICommand
{
  private String     name;
  private String     child;
  private Class      type;
  protected Object[] list;

  /**
   * @param child the name of the children, or null for a command without any
   * @param type String for keys, else the class of the entities
   */
  Command( String name, String child, Class type, Object[] list )
  {
    this.name  = name;
    this.child = child;
    this.type  = type;
    this.list  = list;
  }

  public String toString()
  {
    return UDDIUtil.toString( this );
  }

  public String getVersion()
  {
    return "2.0";
  }

  public boolean needsAuthorization()
  {
    // Decided by the marker interface, so a subclass needs no authorization just by implementing
    // IInquiryCommand.
    return !(this instanceof IInquiryCommand);
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter node = writer.writeElement( name );

    // The type field, not the runtime class of list, picks the branch; a String-typed command must
    // hold a String[] or the cast throws.
    if ( type == String.class )
    {
      UDDIUtil.writeStrings( node, child, (String[]) list );
    }
    else
    {
      UDDIUtil.writeList( node, list );
    }
  }

  public void read( IReader reader ) throws IOException
  {
    // With no child name, as in DiscardAuthorization, the list given to the constructor is kept
    // unchanged.
    if ( child != null )
    {
      list = type == String.class ? UDDIUtil.readStrings( reader, child ) : UDDIUtil.readList( reader.getReaders( child ), type );
    }
  }

  /**
   * Returns the entity with the key, or null; for commands whose list holds keys.
   */
  Object read( IUDDIServer server, String key ) throws UDDIException
  {
    // Default for commands whose list holds entities; key-list subclasses override it, and readAll
    // depends on that override.
    return null;
  }

  /**
   * Returns the entity of each key in an array of the class; E_invalidKeyPassed for a key of none.
   */
  Object[] readAll( IUDDIServer server, Class entityType ) throws UDDIException
  {
    // With Object.class, as DeleteCommand passes, the result is a plain Object[]. The first key
    // with no entity stops the whole call before anything is changed.
    Object[] entities = (Object[]) Array.newInstance( entityType, list.length );

    for ( int i = 0; i < list.length; i++ )
    {
      if ( (entities[i] = read( server, (String) list[i] )) == null )
      {
        throw new UDDIException( 10210, (String) list[i] );
      }
    }

    return entities;
  }

  /**
   * Reads each XML text as an entity of the class.
   */
  static Object[] parse( String[] datas, Class entityType ) throws UDDIException
  {
    // Every text is parsed before any is read, so one malformed document aborts the batch with a
    // UDDIException tagged 2.0.
    IReader[] readers = new IReader[ datas.length ];

    try
    {
      for ( int i = 0; i < datas.length; i++ )
      {
        readers[i] = new LiteralReader( new Document( datas[i] ) );
      }
    }
    catch ( ParseException exception )
    {
      throw new UDDIException( exception, "2.0" );
    }

    return UDDIUtil.readList( readers, entityType );
  }

  /**
   * Returns whether an entity with the key is a new one, to be given a key.
   */
  static boolean isNew( String key )
  {
    return key == null || key.length() == 0;
  }

  /**
   * Returns a new key, or throws E_accountLimitExceeded when the publisher owns the most allowed.
   */
  static String newKey( String[] owned, int max ) throws UDDIException
  {
    checkLimit( owned, max );
    return new UUID().getKey();
  }

  static void checkLimit( String[] owned, int max ) throws UDDIException
  {
    // The test is >=, so an account already at max cannot add one more. For example, with max 10,
    // owning 10 fails and owning 9 passes.
    if ( owned.length >= max )
    {
      throw new UDDIException( 10160 );
    }
  }

  /**
   * Throws E_invalidKeyPassed for a key without entity and E_userMismatch for an entity of another
   * publisher; an administrator may change them all.
   */
  static void checkOwner( User user, String[] owned, Object entity, String key ) throws UDDIException
  {
    if ( entity == null )
    {
      throw new UDDIException( 10210, key );
    }

    // Existence is checked before ownership, so a missing key reports E_invalidKeyPassed even for
    // an administrator.
    if ( !user.admin && !ArrayUtil.contains( key, owned ) )
    {
      throw new UDDIException( 10140, key );
    }
  }
}
