/*
 * Provides the shared plumbing for the built-in collection types. Subclasses write and read their
 * data as named Object[] children with writeArray and readArray, and declare those children with
 * writeSchema. Every path uses the Type that getType returns for Object[], so that type must
 * resolve.
 */
package electric.xml.io.collections.sun;

import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Vector;

/**
 * Base of the built-in collection types, which write their members as Object[] children.
 */
public abstract class CollectionType extends Type
{
  /**
   * The class key used to look up the Object[] type.
   */
  public static final Class OBJECT_ARRAY_CLASS = Object[].class;

  public boolean isStandard()
    {
    return true;
    }

  public void addDependencies( Vector dependencies ) throws SchemaException
    {
    // The Object[] type is a dependency because every member element in the schema refers to it.
    dependencies.addElement( getType( OBJECT_ARRAY_CLASS ) );
    }

  protected void writeArray( IWriter writer, String name, Object[] array ) throws IOException
    {
    writer.writeObject( name, array, getType( OBJECT_ARRAY_CLASS ) );
    }

  /**
   * Reads the named Object[] child; a missing or nil child gives an empty array.
   */
  protected Object[] readArray( IReader reader, String name ) throws IOException
    {
    IReader child = reader.getReader( name );
    Object array = child == null ? null : child.readObject( getType( OBJECT_ARRAY_CLASS ) );
    // A missing child or a null result gives an empty array, so ListType adds nothing and MapType
    // loops zero times.
    return array == null ? new Object[ 0 ] : (Object[])array;
    }

  /**
   * Writes a complexType of this type's name with an Object[] element of each name.
   */
  protected void writeSchema( Element root, String[] names ) throws SchemaException
    {
    Type arrayType = getType( OBJECT_ARRAY_CLASS );
    String prefix = getXSDPrefix( root );
    Element complexType = root.addElement( prefix, "complexType" );
    complexType.setAttribute( "name", getName() );
    Element sequence = complexType.addElement( prefix, "sequence" );
    for ( int i = 0; i < names.length; i++ )
      {
      Element element = sequence.addElement( prefix, "element" );
      element.setAttribute( "name", names[ i ] );
      // Each element gets the array type's QName with a prefix valid at that element; MapType, for
      // example, gets "keys" and "values" elements of the same type.
      element.setAttribute( "type", getName( arrayType.getNamespace(), arrayType.getName(), element ) );
      }
    }
}
