/*
 * Maps a TreeSet to and from XML as a complex type with a single array-valued element named
 * elements. writeSchema declares that complexType, writeObject flattens the set to an array, and
 * readObject fills an existing set or creates one first, adding each element read back.
 */
package electric.xml.io.collections.sun;

import com.sun.java.util.collections.TreeSet;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

public class TreeSetType extends CollectionType
{
  /**
   * Writes the schema for a particular type
   */
  
	public void writeSchema( Element root )
		throws SchemaException
	{
		// The element's schema type is the registered object-array type, so the same element name
		// is used by writeArray and readArray.
		Type arrayType = getType(CollectionType.OBJECT_ARRAY_CLASS);
		
		String prefix = Type.getXSDPrefix(root);
		Element type = root.addElement(prefix,"complexType");
		type.setAttribute("name","SunTreeSet");
		Element sequence = type.addElement(prefix,"sequence");
		Element element = sequence.addElement(prefix,"element");
		element.setAttribute("name","elements");

		String name = Type.getName( arrayType.getNamespace(), arrayType.getName(), element );
		element.setAttribute("type", name );
	}
  
  public void writeObject( IWriter writer, Object object)
    throws IOException
  {
    TreeSet treeSet = (TreeSet) object;
    writeArray( writer, "elements", treeSet.toArray() );
  }
  	
  public void readObject( IReader reader, Value value)
    throws IOException
  {
    TreeSet treeSet = (TreeSet) value.getObject();

    // A null target means no instance was supplied, so a fresh set is created and stored back into
    // the value before elements are added.
    if( treeSet == null )
    {
      treeSet = new TreeSet();
      value.setObject(treeSet);
    }
      
    Object[] elements = readArray( reader, "elements" );
    for( int i=0; i<elements.length; i++ )
    {
      // Duplicates collapse under the set's ordering; elements that cannot be compared with each
      // other make add throw.
      treeSet.add( elements[i] );
    }    
  }
}
