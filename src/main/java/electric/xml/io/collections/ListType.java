/*
 * Serializes any Collection as a single Object[] child named "elements". Reading adds the members
 * to the collection the Value already holds, or to a new instance when it holds none. The static
 * newInstance is shared with MapType.
 */
package electric.xml.io.collections;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.collections.sun.CollectionType;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * A java.util collection, written as its members in an "elements" array. An interface is read as
 * a HashSet if it is a Set, otherwise as an ArrayList.
 */
public class ListType extends CollectionType
{
  public void writeSchema( Element root ) throws SchemaException
    {
    writeSchema( root, new String[] { "elements" } );
    }

  public void writeObject( IWriter writer, Object object ) throws IOException
    {
    // toArray takes the members in the collection's own iteration order.
    writeArray( writer, "elements", ((Collection)object).toArray() );
    }

  public void readObject( IReader reader, Value value ) throws IOException
    {
    Collection collection = (Collection)value.getObject();
    // The default class is picked by whether the declared class is a Set; it is used only when the
    // declared class is abstract.
    if ( collection == null )
      value.setObject( collection = (Collection)newInstance( this, Set.class.isAssignableFrom( getJavaClass() ) ? HashSet.class : ArrayList.class ) );

    // addAll keeps any members the existing collection already had.
    collection.addAll( Arrays.asList( readArray( reader, "elements" ) ) );
    }

  /**
   * Makes an instance of the type's class, or of the default class if that is abstract.
   */
  static Object newInstance( CollectionType type, Class defaultClass ) throws IOException
    {
    try
      {
      Class javaClass = type.getJavaClassWithCheck();
      // An interface such as java.util.List is abstract and gets the default, ArrayList; a
      // concrete class is made through its no-argument constructor.
      return (Modifier.isAbstract( javaClass.getModifiers() ) ? defaultClass : javaClass).newInstance();
      }
    catch ( IOException ex )
      {
      // IOExceptions pass through unchanged; other reflection failures are wrapped in an
      // IOException that carries their text.
      throw ex;
      }
    catch ( Exception ex )
      {
      throw new IOException( ex.toString() );
      }
    }
}
