/*
 * Stores registry entities by key in a TransactionalDictionary, holding each one as Java
 * serialized bytes. put serializes the value, turning an object that is not Serializable into its
 * class name plus a map of its public instance fields. get reverses this: it deserializes the
 * bytes and, when it finds that pair, rebuilds the object through its no-argument constructor.
 * Every failure is rethrown as an unchecked WrappedException.
 */
package electric.uddi.server;

import electric.util.WrappedException;
import electric.util.dictionary.transactional.TransactionalDictionary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A store of a UDDI registry: entities by key in a directory, one file each. Each entity is kept
 * as its Java serialization, so every get returns a new copy that the caller may change. An
 * entity that is not Serializable, such as a User, is kept as its class and public fields.
 */
public final class UDDIDictionary
{
  /**
   * Holds byte arrays, never the entities themselves.
   */
  private TransactionalDictionary dictionary;

  /**
   * @param create whether to start empty, unless keep says to keep what is stored
   */
  public UDDIDictionary( String path, boolean create, boolean keep )
  {
    dictionary = new TransactionalDictionary( path, false );

    // Only create without keep wipes the store; afterwards a new dictionary is opened on the same
    // path, because the old instance was deleted.
    if ( create && !keep )
    {
      dictionary.delete();
      dictionary = new TransactionalDictionary( path, false );
    }
  }

  /**
   * Returns the stored form of the entity, or null if there is none, as for a null key.
   */
  public Object peek( String key )
  {
    // A null key gives null without touching the dictionary.
    return key == null ? null : dictionary.peek( key );
  }

  public Object get( String key )
  {
    // Missing bytes become a null value, which fails the Object[] test below and is returned as
    // null.
    byte[] bytes = (byte[]) peek( key );

    try
    {
      Object value = bytes == null ? null : new ObjectInputStream( new ByteArrayInputStream( bytes ) ).readObject();

      // A value stored as itself comes back as a deserialized copy.
      if ( !(value instanceof Object[]) )
      {
        return value;
      }

      // the class and the public fields of an entity that is not Serializable
      Object entity = Class.forName( (String) ((Object[]) value)[0] ).getConstructor().newInstance();

      for ( Iterator fields = ((Map) ((Object[]) value)[1]).entrySet().iterator(); fields.hasNext(); )
      {
        Map.Entry field = (Map.Entry) fields.next();
        // Fields are looked up with getField, so only public fields, as put saved them, can be
        // restored.
        entity.getClass().getField( (String) field.getKey() ).set( entity, field.getValue() );
      }

      return entity;
    }
    catch ( Exception exception )
    {
      // Missing classes, missing constructors and stream errors all surface as this unchecked
      // exception.
      throw new WrappedException( exception );
    }
  }

  public void put( String key, Object value )
  {
    try
    {
      if ( !(value instanceof Serializable) )
      {
        // getFields lists public fields only, including inherited ones.
        Field[] fields = value.getClass().getFields();
        HashMap values = new HashMap();

        for ( int i = 0; i < fields.length; i++ )
        {
          // Static fields are left out because they belong to the class, not to the entity.
          if ( !Modifier.isStatic( fields[i].getModifiers() ) )
          {
            values.put( fields[i].getName(), fields[i].get( value ) );
          }
        }

        // Each field's value must itself be serializable, or writeObject below fails and the
        // failure is wrapped.
        value = new Object[] { value.getClass().getName(), values };
      }

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream output = new ObjectOutputStream( bytes );
      output.writeObject( value );
      output.close();
      // Overwrites any bytes already stored under the key.
      dictionary.put( key, bytes.toByteArray() );
    }
    catch ( Exception exception )
    {
      throw new WrappedException( exception );
    }
  }

  public void remove( String key )
  {
    dictionary.remove( key );
  }

  public Enumeration keys()
  {
    // Returns the raw keys from the underlying dictionary.
    return dictionary.keys();
  }

  /**
   * Returns a copy of each entity.
   */
  public Enumeration elements()
  {
    Vector values = new Vector();

    for ( Enumeration en = keys(); en.hasMoreElements(); )
    {
      // Deserializes every entry, so the cost grows with the size of the store.
      Object value = get( (String) en.nextElement() );

      if ( value != null )
      {
        values.addElement( value );
      }
    }

    return values.elements();
  }

  public int size()
  {
    return dictionary.size();
  }
}
