/*
 * Represents a literal array: its schema is a complexType holding a sequence of one repeated
 * element, and instances are plain repeated child elements with no soapenc:Array restriction. The
 * member SchemaElement holds the element name, occurrence bounds and component type.
 * getComponentType reads the member instead of the inherited lazy lookup, so writing, reading and
 * schema output all follow it.
 */
package electric.xml.io.array;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.literal.LiteralWriter;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaLocations;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Type used to represent a literal array.
 */
public class LiteralArrayType extends ArrayType
{
	/**
	 * Describes the repeated child element; its type is the component type.
	 */
	private SchemaElement member;

	/**
	 * construct an array type
	 */
	public LiteralArrayType( Namespaces namespaces, Class arrayClass ) throws SchemaException
	{
		super( namespaces, arrayClass );

		Type componentType = namespaces.getTypeWithJavaClass( arrayClass.getComponentType() );

		// The member is named "i" with minOccurs 0 and maxOccurs Integer.MAX_VALUE, which
		// writeSchema emits as "unbounded".
		member = new SchemaElement( getSchema(), item, componentType );
		member.setMaxOccurs( Integer.MAX_VALUE );
		member.setMinOccurs( 0 );
	}

	public LiteralArrayType( Schema schema, String name, Element element ) throws SchemaException
	{
		super( schema, name );

		// The member is built from the given element, the definition's sequence/element.
		member = new SchemaElement( this, element );
	}

	/**
	 * write the type schema
	 */
	public void writeSchema( Element schema ) throws SchemaException
	{
		String XSD_PREFIX = getXSDPrefix( schema );

		// The component's namespace is imported only when it differs from this type's and is not
		// anonymous; unlike the encoded form, no SOAP encoding import is added.
		if ( !member.getType().getNamespace().equals( getNamespace() ) && !member.getType().useAnonymous() )
			SchemaLocations.appendImport( schema, member.getType().getNamespace(), null );

		Element complexTypeElement = schema.addElement( XSD_PREFIX, "complexType" );
		complexTypeElement.setAttribute( "name", getName() );

		Element sequenceElement = complexTypeElement.addElement( XSD_PREFIX, "sequence" );
		Element memberElement = sequenceElement.addElement( XSD_PREFIX, "element" );

		memberElement.setAttribute( "type", member.getType().getName( schema ) );
		memberElement.setAttribute( "name", member.getName() );
		memberElement.setAttribute( "minOccurs", ""+member.getMinOccurs() );
		// Integer.MAX_VALUE marks an unbounded member; any other bound is written as its number.
		if ( member.getMaxOccurs() == Integer.MAX_VALUE )
			memberElement.setAttribute( "maxOccurs", "unbounded" );
		else
			memberElement.setAttribute( "maxOccurs", ""+member.getMaxOccurs() );
	}

	public Type getComponentType() throws SchemaException
	{
		return member.getType();
	}


	public void writeType( IWriter writer ) throws IOException
	{
		writer.writeType( this );
	}

	/**
	 * convert an object to an xml string representation.
	 *
	 * @param  writer the writer to write to.
	 * @param  object the object being written.
	 */
	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		Type componentType = getComponentType();
		Element element = writer.getElement();

		int size = Array.getLength( object );

		// When LiteralWriter.writeTypes is set, a soapenc:arrayType hint such as "xsd:int[]" is
		// added, never with a size.
		if ( LiteralWriter.writeTypes )
			writer.writeAttribute( element.getPrefix( "http://schemas.xmlsoap.org/soap/encoding/", "soapenc" ), "arrayType", componentType.getName( element )+"[]" );

		String prefix = element.getPrefix( getNamespace() );

		for ( int i=0; i<size; i++ )
		{
			// Qualified schemas prefix each item element with the prefix bound to this type's
			// namespace; otherwise items are written unprefixed.
			if ( getSchema().getQualifyElements() )
				writer.writeObject( prefix, member.getName(), Array.get( object, i ), componentType );
			else
				writer.writeObject( member.getName(), Array.get( object, i ), componentType );
		}
	}

	public void readObject( IReader reader, Value value ) throws IOException
	{
		Type componentType = getComponentType();
		// Only children named after the member are counted, and getReaders below uses the same
		// name, so other children are ignored.
		int size = reader.getElement().getElements( member.getName() ).size();

		Object array = null;

		try
		{
			// A ClassNotFoundException from getJavaClassWithCheck is passed on as an IOException
			// holding its text.
			array = Array.newInstance( componentType.getJavaClassWithCheck(), size );
		}
		catch ( ClassNotFoundException e )
		{
			throw new IOException( e.toString() );
		}

		// The array is stored before it is filled; the items are then set into that same array
		// object.
		value.setObject( array );

		IReader[] members = reader.getReaders( member.getName() );
		for ( int i=0; i<members.length; i++ )
		{
			Array.set( array, i, members[i].readValue( componentType ).getObject() );
		}
	}
}
