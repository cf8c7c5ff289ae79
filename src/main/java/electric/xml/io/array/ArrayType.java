/*
 * Maps Java arrays to SOAP-encoded arrays. In schemas it emits a complexType that restricts
 * soapenc:Array. Instances are written and read as a soapenc:arrayType attribute followed by one
 * child element per item. The component type is either given at construction or resolved lazily
 * from componentQName through getComponentType, and every other method (naming, Java class lookup,
 * schema output, reading, writing) goes through that call. maxOccurs doubles as the single
 * dimension, with -1 meaning unbounded. On read, an arrayType attribute that names a different
 * type hands the whole read to that type.
 */
package electric.xml.io.array;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaLocations;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.io.simple.AnyType;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

public class ArrayType extends Type
{
	/**
	 * Local name of each child element written by writeObject, so an int[] of length 2 becomes two
	 * "i" elements.
	 */
	protected String item = "i";

	/** the min number of occurrances. */
	protected int minOccurs = 0;

	/** the max number of occurrances. */
	protected int maxOccurs = -1;

	/**
	 * Cached component type; when null, getComponentType fills it from componentQName on first
	 * use.
	 */
	protected Type componentType;
	protected String componentQName;

	/** is this not an inferred array */
	private boolean isStandard = false;

	/**
	 * Builds the generic soapenc:Array type with an already known component type; only this
	 * constructor marks the type as standard.
	 */
	public ArrayType ( Namespaces namespaces, AnyType componentType )
	{
		// The type is soapenc:Array itself, bound to Void.class instead of a concrete Java array
		// class.
		super( namespaces.findSchema( "http://schemas.xmlsoap.org/soap/encoding/" ), "Array", Void.class );
		this.componentType = componentType;
		isStandard = true;
	}

	public ArrayType ( Namespaces namespaces, Class arrayClass ) throws SchemaException
	{
		// Schema and name start empty because both depend on the component type, which needs the
		// namespaces lookup below.
		super( (Schema)null, "", arrayClass );

		// The component type must be known first: the schema is borrowed from it and the name is
		// derived from its name, e.g. a component named int yields ArrayOfint.
		componentType = namespaces.getTypeWithJavaClass( arrayClass.getComponentType() );
		setSchema( componentType.getSchema() );
		setDominant( true );
		setName( "ArrayOf"+componentType.getName() );
	}

	public ArrayType ( Schema schema, String name )
	{
		super( schema, name, null );
		setDominant( true );
	}

    /**
     * Used for encoded schema definitions; the component type is resolved on the first
     * getComponentType call, and maxOccurs gives the single dimension (-1 for unbounded).
     */
    public ArrayType ( Namespaces namespaces, String namespace, String name, String componentQName, int maxOccurs )
	{
		super( namespaces.findSchema( namespace ), name, null );
		setDominant( true );

		this.componentQName = componentQName;
		this.maxOccurs = maxOccurs;
    }

	@Override
	public String toString()
	{
		try
		{
			// getComponentType may perform a lookup that throws, so the message falls back to the
			// exception text.
			return "ArrayType( name="+getNamespace()+":"+name+", componentType="+getComponentType()+", dimensions=["+maxOccurs+"] )";
		}
		catch ( SchemaException e )
		{
			return "ArrayType( "+e+" )";
		}
	}

	public boolean isStandard()
	{
		return isStandard;
	}

	/**
	 * add types that this type depends on into the vector. by default this implementation
	 * adds the component types of this array.
	 */
	public void addDependencies( Vector types ) throws SchemaException
	{
		// Adds the resolved component type, which may trigger its lazy lookup.
		types.addElement( getComponentType() );
	}

	public String getComponentQName()
	{
		return componentQName;
	}

	/**
	 * Synchronized so concurrent callers resolve and cache componentType once; a lookup that
	 * throws or returns null leaves the field null, and the next call tries again.
	 */
	public synchronized Type getComponentType() throws SchemaException
	{
		if ( componentType == null )
			componentType = getNamespaces().getTypeWithQName( componentQName );

		return componentType;
	}

	protected synchronized Class findJavaClass()
	{
		Class arrayClass = null;

		try
		{
			// Only the component class decides the resulting class, not the length argument: an
			// int component gives int[] whether the length is 0 or 5. Any exception leaves the
			// result null.
			Class componentClass = getComponentType().getJavaClass();

			if ( maxOccurs == -1 )
				arrayClass = Array.newInstance( componentClass, 0 ).getClass();
			else
				arrayClass = Array.newInstance( componentClass, maxOccurs ).getClass();
		}
		catch ( Exception e )
		{
		}

		return arrayClass;
	}

	public synchronized String getJavaName() throws SchemaException
	{
		// javaName is cached after the first call; e.g. a component named java.lang.String yields
		// java.lang.String[].
		if ( javaName != null )
			return javaName;

		return javaName = getComponentType().getJavaName()+"[]";
	}

	public int[] getDimensions()
	{
		// maxOccurs is the only dimension, with -1 meaning unbounded.
		return new int[] {maxOccurs};
	}

	/**
	 * returns the qname representing this array type.
	 *
	 * @param dimensions
	 * 		  each element in the array represents the max occurance of the nth dimension.
	 */
	public String getArrayTypeQName( Object object, Element element, int[] dimensions, boolean matchSize ) throws IOException
	{
		// Only one dimension is supported; other shapes are rejected with an IOException.
		if ( dimensions.length != 1 )
		{
			throw new IOException( "Attempt to write array with invalid length." );
		}

		Type componentType = getComponentType();

		StringBuffer buffer = new StringBuffer();
		buffer.append( "[" );

		Object firstElement = object;
		int size = 0;

		// The size is the length of the array; an empty array has size 0.
		// The first non-null element is kept to describe nested arrays.
		// The size is only written when matchSize is set.
		if (firstElement != null)
		{
			// Array.getLength throws IllegalArgumentException if object is not an array. A length
			// above a bounded dimension is rejected, e.g. 6 items against dimensions {5}.
			size = Array.getLength(firstElement);
			if (dimensions[0] != -1 && dimensions[0] < size)
			{
				throw new IOException("array too large for the dimensions specified in the wsdl." );
			}
			if (size == 0)
			{
				firstElement = null;
				size = 0;
			}
			else if (size > 0)
			{
				// Looks for the first non-null item so a nested array type can describe itself
				// from an actual row; if every item is null, firstElement ends up null.
				firstElement = Array.get(object, 0);
				int i = 0;
				while (i < size && firstElement == null)
				{
					firstElement = Array.get(object, i);
					i++;
				}
			}
		}
		else
		{
			if (dimensions[0] == -1)
			{
				size = 0;
			}
		}

		// The size appears only for a non-empty array when matchSize is set. Three items with an
		// xsd:int component give "xsd:int[3]"; an empty or null array gives "xsd:int[]".
		if (size != 0 && matchSize)
		{
			buffer.append( size );
		}

		// array of arrays ?
		if ( componentType instanceof ArrayType )
		{
			// Nested arrays recurse on the first non-null row with matchSize false, so the inner
			// size is never written. A String[][] with two rows yields "xsd:string[][2]": the
			// inner "xsd:string[]" is inserted before the outer "[2". The inner call still throws
			// if that row exceeds the inner bounded dimension.
			buffer.insert( 0, ((ArrayType)componentType).getArrayTypeQName(firstElement, element, ((ArrayType)componentType).getDimensions().clone(), false) );
		}
		else
		{
			buffer.insert( 0, componentType.getName( element ) );
		}

		buffer.append( "]" );

		return buffer.toString();
	}

	/**
	 * returns the qname representing this array type.
	 */
	public String getArrayTypeQName( Element element ) throws SchemaException
	{
		Type componentType = getComponentType();

		StringBuffer buffer = new StringBuffer();
		buffer.append( componentType.getName( element ) );
		buffer.append( "[" );

		// Zero and -1 both leave the brackets empty; maxOccurs 5 with component xsd:int gives
		// "xsd:int[5]".
		if ( maxOccurs > 0 )
			buffer.append( maxOccurs );

		buffer.append( "]" );

		return buffer.toString();
	}

	public void writeSchema( Element schema ) throws SchemaException
	{
		String SOAP_ENC = schema.getPrefix( "http://schemas.xmlsoap.org/soap/encoding/", "soapenc" );
		String WSDL = schema.getPrefix( "http://schemas.xmlsoap.org/wsdl/", "wsdl" );

		String XSD_PREFIX = getXSDPrefix( schema );

		// The SOAP encoding namespace is always imported; the component's namespace is imported
		// only when it differs from this type's and the component type is not anonymous.
		SchemaLocations.appendImport( schema, "http://schemas.xmlsoap.org/soap/encoding/", null );
		if ( !getComponentType().getNamespace().equals( getNamespace() ) && !getComponentType().useAnonymous() )
			SchemaLocations.appendImport( schema, getComponentType().getNamespace(), null );

		// Output shape: complexType name, then complexContent, then restriction base
		// soapenc:Array, then attribute ref soapenc:arrayType carrying a wsdl:arrayType value such
		// as "xsd:int[]".
		Element complexTypeElement = schema.addElement( XSD_PREFIX, "complexType" );
		complexTypeElement.setAttribute( "name", getName() );

		Element complexContentElement = complexTypeElement.addElement( XSD_PREFIX, "complexContent" );
		Element restrictionElement = complexContentElement.addElement( XSD_PREFIX, "restriction" );
		restrictionElement.setAttribute( "base", SOAP_ENC+":Array" );

		Element attributeElement = restrictionElement.addElement( XSD_PREFIX, "attribute" );
		attributeElement.setAttribute( "ref", SOAP_ENC+":arrayType" );

		try
		{
			attributeElement.setAttribute( WSDL, "arrayType", getArrayTypeQName( schema ) );
		}
		catch ( SchemaException e )
		{
			// Rethrown with a prefixed message; the original exception is not attached as a cause.
			throw new SchemaException( "array type failed with exception: "+e.getMessage() );
		}
	}

	public void writeType( IWriter writer ) throws IOException
	{
		String SOAP_ENC = writer.getElement().getPrefix( "http://schemas.xmlsoap.org/soap/encoding/", "soapenc" );

        // Instances are always typed as soapenc:Array regardless of the component type.
        writer.writeType( SOAP_ENC+":Array" );
	}

	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		String SOAP_ENC = writer.getElement().getPrefix( "http://schemas.xmlsoap.org/soap/encoding/", "soapenc" );

		// A fresh copy of the dimensions is passed with matchSize true, so the attribute carries
		// the actual item count, and the maxOccurs bound is checked before any item is written.
		writer.writeAttribute( SOAP_ENC, "arrayType", getArrayTypeQName( object, writer.getElement(), getDimensions().clone(), true ) );

		int size = Array.getLength( object );

		// Items are written in index order under the "i" name, each with the component type.
		for ( int i=0; i<size; i++ )
			writer.writeObject( item, Array.get( object, i ), getComponentType() );
	}

	public void readObject( IReader reader, Value value ) throws IOException
	{
		Type componentType = getComponentType();

		//
		//  if array type is specified, then check if object is an array
		//  of this array type. if this is true, then read the object
		//  as an array of this type...otherwise read as the type specified
		//  by the type attribute
		//
		String typeValue = reader.readAttributeValue( "arrayType" );
		// getQName resolves the attribute's prefix against the element's namespace declarations;
		// when no qname results, this instance's component type is used.
		String qname = reader.getElement().getQName( typeValue );
		if ( qname != null )
		{
			Namespaces namespaces = getNamespaces();
			// Without namespaces, a fresh Namespaces over the default schema is used for the
			// lookup.
			if ( namespaces == null )
				namespaces = new Namespaces( SchemaProperties.getDefaultSchema() );
			Type arrayType = namespaces.getTypeWithQName( qname );
			// For the same type, the component type is taken from the attribute instead, e.g.
			// "xsd:int[3]" gives xsd:int; for a different type, reading is delegated entirely to
			// that type.
			if ( arrayType == this )
			{
				String componentQName = ArrayTypeFactory.getComponentQName(qname);
				componentType = getNamespaces().getTypeWithQName( componentQName );
			}
			else
			{
				arrayType.readObject( reader, value );
				return;
			}
		}

		// The array is sized from the child element count and filled from the readers in order;
		// Array.set throws if there are more readers than counted children.
		int size = reader.getElement().getElements().size();
		Object array = Array.newInstance( componentType.getJavaClass(), size );

		IReader[] members = reader.getReaders();
		for ( int i=0; i<members.length; i++ )
		{
			Array.set( array, i, members[i].readValue( componentType ).getObject() );
		}
		value.setObject( array );
	}
}
