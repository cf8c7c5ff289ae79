/*
 * Reads and writes a one-dimensional array in SOAP 1.2 encoding. The array is typed enc:Array and
 * carries enc:itemType and enc:arraySize attributes before its members, which are written as item
 * elements. Reading sizes the Java array by the number of child elements, not by arraySize.
 */
package electric.xml.io.array;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * A SOAP 1.2 encoded array: enc:itemType names the member type and enc:arraySize the length.
 */
public class SOAP12ArrayType extends ArrayType
{
  /**
   * The SOAP 1.2 encoding namespace URI, which SOAP12MultidimEncodedArrayType reuses.
   */
  static final String SOAP12_ENCODING = "http://www.w3.org/2003/05/soap-encoding";

  public SOAP12ArrayType( Namespaces namespaces, String namespace, String name, String componentQName, int maxOccurs )
    {
    super( namespaces, namespace, name, componentQName, maxOccurs );
    }

  public void writeType( IWriter writer ) throws IOException
    {
    // The prefix is the one the element already binds to the namespace, with "enc" preferred.
    writer.writeType( writer.getElement().getPrefix( SOAP12_ENCODING, "enc" ) + ":Array" );
    }

  public void writeObject( IWriter writer, Object object ) throws IOException
    {
    String prefix = writer.getElement().getPrefix( SOAP12_ENCODING, "enc" );
    int size = Array.getLength( object );
    writer.writeAttribute( prefix, "itemType", getComponentType().getName( writer.getElement() ) );
    // The length is written as decimal text, for example "3".
    writer.writeAttribute( prefix, "arraySize", "" + size );
    for ( int i = 0; i < size; i++ )
      writer.writeObject( item, Array.get( object, i ), getComponentType() );
    }

  /**
   * Members are read as the itemType, or as the declared component type without one.
   */
  public void readObject( IReader reader, Value value ) throws IOException
    {
    String itemType = reader.readAttributeValue( "itemType" );
    // An itemType attribute overrides the declared component type; its QName is resolved against
    // the namespaces in scope on the element.
    Type componentType = itemType == null ? getComponentType() : getNamespaces().getTypeWithQName( reader.getElement(), itemType );
    IReader[] members = reader.getReaders();
    // The length is the number of child readers; the arraySize attribute is not consulted.
    Object array = Array.newInstance( componentType.getJavaClass(), members.length );
    for ( int i = 0; i < members.length; i++ )
      Array.set( array, i, members[ i ].readValue( componentType ).getObject() );

    value.setObject( array );
    }
}
