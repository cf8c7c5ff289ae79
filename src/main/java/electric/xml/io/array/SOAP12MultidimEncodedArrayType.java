/*
 * Writes and reads a multidimensional array in SOAP 1.2 encoding by overriding only the size
 * handling. The item type goes in enc:itemType and the sizes in enc:arraySize as space-separated
 * numbers, while the row-major walk over members is inherited.
 */
package electric.xml.io.array;

import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.Schema;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * A SOAP 1.2 encoded array of several dimensions: enc:itemType names the member type and
 * enc:arraySize the sizes, e.g. "2 3".
 */
public class SOAP12MultidimEncodedArrayType extends MultidimEncodedArrayType
{
  public SOAP12MultidimEncodedArrayType( Schema schema, String name, String componentQName, int[] dimensions )
    {
    super( schema, name, componentQName, dimensions );
    }

  protected void writeSizes( IWriter writer, int[] sizes ) throws IOException
    {
    String prefix = writer.getElement().getPrefix( SOAP12ArrayType.SOAP12_ENCODING, "enc" );
    StringBuffer buffer = new StringBuffer();
    // Sizes {2,3} become "2 3", with no separator before the first number.
    for ( int i = 0; i < sizes.length; i++ )
      buffer.append( i == 0 ? "" : " " ).append( sizes[ i ] );

    writer.writeAttribute( prefix, "itemType", getComponentType().getName( writer.getElement() ) );
    writer.writeAttribute( prefix, "arraySize", buffer.toString() );
    }

  protected int[] readSizes( IReader reader )
    {
    // The tokenizer splits on whitespace, so "2 3" gives {2,3}; a token that is not a number makes
    // Integer.parseInt throw NumberFormatException.
    StringTokenizer tokens = new StringTokenizer( reader.readAttributeValue( "arraySize" ) );
    int[] sizes = new int[ tokens.countTokens() ];
    for ( int i = 0; i < sizes.length; i++ )
      sizes[ i ] = Integer.parseInt( tokens.nextToken() );

    return sizes;
    }
}
