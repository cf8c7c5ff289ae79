/*
 * Reads and writes a rectangular SOAP encoded array of fixed rank as nested Java arrays. Writing
 * takes each level's length from the first element along each dimension, writes those sizes
 * through writeSizes, then walks the nesting depth first so members come out in row-major order.
 * Reading gets the sizes from readSizes, allocates the whole nested array at once, and fills it
 * from the flat list of child readers with a running index. Subclasses change only how the sizes
 * are written and read.
 */
package electric.xml.io.array;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * A SOAP encoded array of several dimensions, such as soapenc:arrayType="xsd:int[2,3]", whose
 * members are written in row-major order; in Java it is an array of arrays (int[][]).
 */
public class MultidimEncodedArrayType extends ArrayType
{
  /**
   * The rank is dimensions.length; of this array, only its length is used here.
   */
  protected int[] dimensions;

  public MultidimEncodedArrayType( Schema schema, String name, String componentQName, int[] dimensions )
    {
    super( schema, name );
    this.componentQName = componentQName;
    this.dimensions = dimensions;
    }

  public int[] getDimensions()
    {
    return dimensions;
    }

  public synchronized String getJavaName() throws SchemaException
    {
    // Built once and cached, one "[]" per dimension: component "int" with rank 2 gives "int[][]".
    if ( javaName == null )
      {
      javaName = getComponentType().getJavaName();
      for ( int i = 0; i < dimensions.length; i++ )
        javaName += "[]";
      }

    return javaName;
    }

  protected synchronized Class findJavaClass()
    {
    try
      {
      // An int[] of rank zeros gives an empty array of the right rank, of which only the Class is
      // used; any failure, such as a missing component class, gives null.
      return Array.newInstance( getComponentType().getJavaClass(), new int[ dimensions.length ] ).getClass();
      }
    catch ( Exception ex )
      {
      return null;
      }
    }

  /**
   * The declared form, e.g. "xsd:int[,]".
   */
  public String getArrayTypeQName( Element element ) throws SchemaException
    {
    StringBuffer buffer = new StringBuffer( getComponentType().getName( element ) ).append( '[' );
    // Rank minus one commas, so rank 3 gives "[,,]".
    for ( int i = 1; i < dimensions.length; i++ )
      buffer.append( ',' );

    return buffer.append( ']' ).toString();
    }

  public void writeObject( IWriter writer, Object object ) throws IOException
    {
    int[] sizes = new int[ dimensions.length ];
    Object array = object;
    for ( int i = 0; i < sizes.length; i++ )
      {
      // Sizes come from the first element at each level: {{1,2,3},{4,5,6}} gives {2,3}. A null or
      // empty level leaves all deeper sizes at 0.
      sizes[ i ] = array == null ? 0 : Array.getLength( array );
      array = sizes[ i ] == 0 ? null : Array.get( array, 0 );
      }

    writeSizes( writer, sizes );
    writeMembers( writer, object, sizes.length );
    }

  /**
   * Writes the arrayType attribute with the sizes, e.g. "xsd:int[2,3]".
   */
  protected void writeSizes( IWriter writer, int[] sizes ) throws IOException
    {
    StringBuffer buffer = new StringBuffer( getComponentType().getName( writer.getElement() ) ).append( '[' );
    for ( int i = 0; i < sizes.length; i++ )
      buffer.append( i == 0 ? "" : "," ).append( sizes[ i ] );

    // The prefix is whatever the element uses for the SOAP encoding namespace, with "soapenc"
    // preferred; the value looks like "xsd:int[2,3]".
    writer.writeAttribute( writer.getElement().getPrefix( "http://schemas.xmlsoap.org/soap/encoding/", "soapenc" ), "arrayType", buffer.append( ']' ).toString() );
    }

  private void writeMembers( IWriter writer, Object array, int depth ) throws IOException
    {
    // Depth 1 writes the leaves as item elements, and any other depth descends one level, which
    // yields row-major order.
    for ( int i = 0; i < Array.getLength( array ); i++ )
      if ( depth == 1 )
        writer.writeObject( item, Array.get( array, i ), getComponentType() );
      else
        writeMembers( writer, Array.get( array, i ), depth - 1 );
    }

  public void readObject( IReader reader, Value value ) throws IOException
    {
    // Array.newInstance with an int[] of sizes allocates every level, so readMembers only fills
    // slots.
    Object array = Array.newInstance( getComponentType().getJavaClass(), readSizes( reader ) );
    readMembers( reader.getReaders(), 0, array, dimensions.length );
    value.setObject( array );
    }

  /**
   * Reads the sizes from the arrayType attribute.
   */
  protected int[] readSizes( IReader reader ) throws IOException
    {
    return ArrayTypeFactory.getDimensions( reader.readAttributeValue( "arrayType" ) );
    }

  private int readMembers( IReader[] members, int index, Object array, int depth ) throws IOException
    {
    for ( int i = 0; i < Array.getLength( array ); i++ )
      if ( depth == 1 )
        Array.set( array, i, members[ index++ ].readValue( getComponentType() ).getObject() );
      else
        index = readMembers( members, index, Array.get( array, i ), depth - 1 );

    return index;
    }
}
