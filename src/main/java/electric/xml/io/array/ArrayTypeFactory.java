/*
 * Builds array Type objects from three kinds of input: Java array classes, schema complexType
 * elements, and type names of the form ArrayOfX or X[...]. The thread context's "encodingStyle",
 * read once in the constructor, picks the class used for Java arrays. For schema input, when
 * encoding style is enforced, the same setting decides whether literal or encoded definitions are
 * accepted. Literal definitions become LiteralArrayType; encoded ones go through getEncoded, which
 * picks a one- or multi-dimensional class and a SOAP 1.1 or 1.2 variant. The static getDimensions
 * and getComponentQName split an arrayType string at its last bracket group. Each newType returns
 * null when its input is not recognized as an array.
 */
package electric.xml.io.array;

import electric.util.Context;
import electric.util.array.ArrayUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.IEXMLLoggingConstants;
import electric.xml.IXPath;
import electric.xml.Parent;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.EncodingMismatchException;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;
import electric.xml.xpath.TMEXPath;

import java.lang.reflect.Constructor;

/**
 * type factory that recognizes array types, either from java array classes,
 * from schema definitions or from array type names.
 */
public final class ArrayTypeFactory implements ITypeFactory, ISchemaConstants
{
	/**
	 * Paths are relative to the complexType element passed to newType.
	 */
	private static final IXPath restrictionXPath = new TMEXPath( "complexContent/restriction" );
	private static final IXPath elementXPath = new TMEXPath( "sequence/element" );

	/**
	 * Shared across factories; it stays null if the static lookup fails and can be replaced
	 * through setDefaultArrayType.
	 */
	private static Constructor defaultArrayTypeConstructor;

	static
	{
		try
		{
			// ArrayType must expose a public (Namespaces, Class) constructor; a failure is logged
			// and the default stays null.
			defaultArrayTypeConstructor = ArrayType.class.getConstructor( new Class[] { Namespaces.class, Class.class } );
		}
		catch ( Throwable x )
		{
			if ( Log.isLogging( IEXMLLoggingConstants.EXCEPTION_EVENT | IEXMLLoggingConstants.WARNING_EVENT ) )
				Log.log( IEXMLLoggingConstants.EXCEPTION_EVENT | IEXMLLoggingConstants.WARNING_EVENT, "Could not get a reference to ArrayType, arrays may not work.", x );
		}
	}

	private String encodingStyle;
	private Constructor arrayTypeConstructor;

	public ArrayTypeFactory() throws Exception
	{
		// The style is captured once per factory, so later changes to the thread property do not
		// affect this instance.
		encodingStyle = (String)Context.thread().getProperty( "encodingStyle" ); 
		
		// Constructor choice: a null or unrecognized style uses the default, "" (literal) uses
		// LiteralArrayType, and the SOAP encoding URI uses ArrayType directly, bypassing any
		// replaced default.
		if ( encodingStyle == null )
		{
			arrayTypeConstructor = defaultArrayTypeConstructor;
		}
		else if ( encodingStyle.equals( "" ) )
		{
			arrayTypeConstructor = LiteralArrayType.class.getConstructor( new Class[] { Namespaces.class, Class.class } );
		}
		else if ( encodingStyle.equals( "http://schemas.xmlsoap.org/soap/encoding/" ) )
		{
			arrayTypeConstructor = ArrayType.class.getConstructor( new Class[] { Namespaces.class, Class.class } );
		}
		else
		{
			arrayTypeConstructor = defaultArrayTypeConstructor;
		}
	}

	public static String getDefaultArrayType()
	{
		// Reports the class that declares the current default constructor, which is ArrayType
		// unless replaced.
		return defaultArrayTypeConstructor.getDeclaringClass().getName();
	}

	public static void setDefaultArrayType( String className ) throws Exception
	{
		// The named class must be loadable and offer a public (Namespaces, Class) constructor;
		// otherwise the exception propagates and the previous default stays. Only factories
		// created afterwards see the change, since each factory copies the constructor when it is
		// built.
		defaultArrayTypeConstructor = ClassLoaders.loadClass( className ).getConstructor( new Class[] { Namespaces.class, Class.class } );
	}

	/**
	 * create a new array based type.
	 */
	public Type newType( Namespaces namespaces, Class javaClass ) throws SchemaException
	{
		// Non-array classes yield null.
		if ( !javaClass.isArray() )
			return null;

		try
		{
			Constructor constructor = arrayTypeConstructor;
			// A thread property "arrayTypeName" overrides the factory's choice for this call; it
			// must name a class with a public (Namespaces, Class) constructor.
			String arrayTypeName = (String)Context.thread().getProperty( "arrayTypeName" );

			if ( arrayTypeName != null )
				constructor = ClassLoaders.loadClass( arrayTypeName ).getConstructor( new Class[] { Namespaces.class, Class.class } );

			return (Type)constructor.newInstance( new Object[] { namespaces, javaClass } );
		}
		catch ( Exception e )
		{
			// Any failure, including a bad class name or an exception inside the constructor, is
			// logged with its cause and rethrown as a SchemaException that carries only the
			// message.
			String message = "Could not construct ArrayType out of class "+javaClass;
			if ( Log.isLogging( IEXMLLoggingConstants.EXCEPTION_EVENT ) )
				Log.log( IEXMLLoggingConstants.EXCEPTION_EVENT, message, e );

			throw new SchemaException( message );
		}
	}

	/**
	 * create an array based type for the specified element.
	 */
	public Type newType( Namespaces namespaces, String namespace, String name, Element element ) throws SchemaException
	{
		Element schema = element;

		// did they specify a name ?
		String nameAttribute = schema.getAttributeValue( "name" );
		// A name attribute on the element overrides the name passed in.
		if ( nameAttribute != null )
			name = nameAttribute;

		if ( !isArray( schema ) )
			return null;

		Element restrictionElement = schema.getElement( restrictionXPath );
		// With enforcement on, the definition's form must match the style. Literal (no
		// restriction) fails for any non-empty style, and encoded fails for a null or empty style,
		// so a null style accepts literal and rejects encoded.
		if ( namespaces.getEnforceEncodingStyle() )
		{
			// if literal array type
			if ( restrictionElement == null )
			{
				//  the wrong style ?  status of encoding style influences the binding
				if ( encodingStyle != null && !encodingStyle.equals( "" ) )
					throw new EncodingMismatchException( "expecting soap encoded array, got literal" );

				return new LiteralArrayType( namespaces.findSchema( namespace ), name, schema.getElement( elementXPath ) );
			}

			// if encoded, make sure we are expecting encoded encoding style
			if ( encodingStyle == null || encodingStyle.equals( "" ) )
			{
				throw new EncodingMismatchException( "expecting literal array, got encoded" );
			}
		}
		else
		{
			// if literal array type
			if ( restrictionElement == null )
			{
				// Without enforcement, any definition lacking a restriction is literal and the
				// style is ignored.
				return new LiteralArrayType( namespaces.findSchema( namespace ), name, schema.getElement( elementXPath ) );
			}
		}


		// encoded array

		Element arrayTypeElement = getArrayTypeElement( restrictionElement );
		// A restriction with no soapenc:arrayType attribute is still read as literal, with its
		// member taken from the restriction's sequence/element.
		if ( arrayTypeElement == null )
		{
			return new LiteralArrayType( namespaces.findSchema( namespace ), name, restrictionElement.getElement( elementXPath ) );
		}

		String arrayTypeQName = arrayTypeElement.getAttributeValue( "arrayType" );
		// E.g. arrayType "xsd:string[,]" gives dimensions {-1,-1} and component "xsd:string",
		// whose prefix is then resolved against the attribute element's declarations.
		int[] dimensions = ArrayTypeFactory.getDimensions( arrayTypeQName );
		String componentQName = arrayTypeElement.getQName( ArrayTypeFactory.getComponentQName( arrayTypeQName ) );

		return getEncoded( namespaces, namespace, name, componentQName, dimensions );
	}

	private Element getArrayTypeElement( Element restrictionElement )
	{
		Elements attributeElements = restrictionElement.getElements( "attribute" );
		Element arrayTypeElement = null;

		while ( attributeElements.hasMoreElements() )
		{
			Element element = attributeElements.next();
			String refValue = element.getAttributeValue( "ref" );
			String qname = element.getQName( refValue );

			// getQName yields the namespace URI and local name joined by a colon, hence this
			// comparison string.
			if ( qname.equals( "http://schemas.xmlsoap.org/soap/encoding/:arrayType" ) )
			{
				arrayTypeElement = element;
				break;
			}
		}

		// Null when no attribute child refers to soapenc:arrayType; only the first match is used.
		return arrayTypeElement;
	}


	private Type getEncoded( Namespaces namespaces, String namespace, String name, String componentQName, int[] dimensions )
	{
		// One dimension is passed as its maxOccurs; more dimensions keep the whole array. The SOAP
		// 1.2 classes are chosen only when the style equals the SOAP 1.2 encoding URI exactly; any
		// other style, including null, yields the SOAP 1.1 classes.
		if ( dimensions.length == 1 )
		{
			if ( "http://www.w3.org/2003/05/soap-encoding".equals( encodingStyle ) )
				return new SOAP12ArrayType( namespaces, namespace, name, componentQName, dimensions[ 0 ] );
			else
				return new ArrayType( namespaces, namespace, name, componentQName, dimensions[ 0 ] );
		} 
		else
		{
			if ( "http://www.w3.org/2003/05/soap-encoding".equals( encodingStyle ) )
				return new SOAP12MultidimEncodedArrayType( namespaces.findSchema( namespace ), name, componentQName, dimensions );
			else
				return new MultidimEncodedArrayType( namespaces.findSchema( namespace ), name, componentQName, dimensions  );
		}
	}

	/**
	 * create an array based type for the specified type name.
	 */
	public Type newType( Namespaces namespaces, String namespace, String name ) throws SchemaException
	{
		if ( name.startsWith( "ArrayOf" ) )
		{
			// E.g. "ArrayOfint" looks up "int" in the same namespace and, if found, builds an
			// unbounded one-dimensional array {-1}; an unknown component yields null.
			String componentName = name.substring( "ArrayOf".length() );
			Type componentType = namespaces.getTypeWithQName( namespace, componentName );

			if ( componentType != null )
			{
				String componentQName = componentType.getQName();
				return getEncoded( namespaces, namespace, name, componentQName, new int[] { -1 } );
			}
		}
		else if ( name.indexOf( '[' ) != -1 )
		{
			// E.g. "int[2,3]" gives dimensions {2,3} and component "int", whose full qname comes
			// from the namespace lookup.
			int[] dimensions = getDimensions( name );
			String componentQName = getComponentQName( name );
			String qname = namespaces.getTypeWithQName( namespace, componentQName ).getQName();

			return getEncoded( namespaces, namespace, name, qname, dimensions );
		}

		return null;
	}

	private boolean hasArrayBase( Element element )
	{
		// The base, resolved to a qname, must be the SOAP encoding Array or the WSDL SOAP Array;
		// no base means not an array.
		String base = element.getAttributeValue( "base" );
		if ( base == null )
			return false;

		String qname = element.getQName( base );

		if ( qname.equals( "http://schemas.xmlsoap.org/soap/encoding/:Array" ) )
			return true;

		if ( qname.equals( "http://schemas.xmlsoap.org/wsdl/soap/:Array" ) )
			return true;

		return false;
	}

	/**
	 * checks to see if the specified xsd describes an electric.xml.io array type.
	 */
	private boolean isArray( Element element )
	{
		// arrays have no attributes
		if ( element.hasElement( "attribute" ) )
			return false;

		// A restriction decides alone: its base settles the result and the checks below are not
		// tried.
		Element restrictionElement = element.getElement( restrictionXPath );
		if ( restrictionElement != null )
			return hasArrayBase( restrictionElement );

		Parent sequence = element.getElement( "sequence" );
		Elements elements = element.getElements( elementXPath );

		// A sequence with exactly one child goes to the maxOccurs test, and that answer is final.
		// Otherwise only the name is checked, so a complexType named "ArrayOfString" or "int[]"
		// counts as an array.
		if ( sequence != null && sequence.getElements().size() == 1 && elements != null )
		{
			return isArray( elements );
		}

		String nameAttribute = element.getAttributeValue( "name" );
		if ( nameAttribute != null && (nameAttribute.startsWith( "ArrayOf" ) || nameAttribute.indexOf( '[' ) != -1) )
		{
			return true;
		}

		return false;
	}

	/**
	 * checks to see if the following element is an ArrayType. This is indicated
	 * by being a single element, with a maxOccurances > 1
	 */
	private boolean isArray( Elements elements )
	{
		// Anything other than exactly one element is not an array, and neither is a missing
		// maxOccurs or a value of 1 or less.
		if ( elements.size() != 1 )
			return false;

		Element element = elements.next();
		String value = element.getAttributeValue( "maxOccurs" );
		if ( value == null )
			return false;

		// maxOccurs can be '*' or 'unbounded', in either case that is good
		if ( value.equals( "unbounded" ) || value.equals( "*" ) )
			return true;

		// Any other non-numeric value throws NumberFormatException.
		int maxOccurs = Integer.parseInt( value );
		if ( maxOccurs > 1 )
			return true;

		return false;
	}

	/**
	 * returns the array dimensions specified by the arrayQName.
	 *
	 * @param  arrayQName
	 * 		   represents an array in a qname form. ex. "[,,]" returns array of dimension 3
	 */
	public static int[] getDimensions( String arrayQName ) throws IllegalArgumentException, NumberFormatException
	{
		// Only the last bracket group is parsed, e.g. "xsd:int[][3]" gives {3}; a missing '[' or a
		// ']' before it throws IllegalArgumentException.
		int step = arrayQName.lastIndexOf( '[' );
		int limit = arrayQName.lastIndexOf( ']' );
		if ( step == -1 || limit < step )
			throw new IllegalArgumentException( "malformed arrayQName "+arrayQName );

		int[] dimensions = new int[0];
		int index = step;

		// Walks from '[' to ']' splitting on commas, with empty entries becoming -1. "[,,]" gives
		// {-1,-1,-1}, "[2, 3]" gives {2,3} after trimming, and "[]" gives {-1}, so the result
		// always has at least one entry.
		while ( index != limit )
		{
			int nextIndex = arrayQName.indexOf( ',', index+1 );
			if ( nextIndex == -1 )
				nextIndex = limit;

			String dimension = arrayQName.substring( index+1, nextIndex ).trim();
			int max = dimension.equals( "" ) ? -1 : Integer.parseInt( dimension );
			dimensions = ArrayUtil.addElement( dimensions, max );

			index = nextIndex;
		}

		return dimensions;
	}

	/** returns the component qname of the qname. for example: electric.util.Vector[] returns electric.util.Vector */
	public static String getComponentQName( String arrayQName )
	{
		int index = arrayQName.lastIndexOf( '[' );
		// Strips the last bracket group, e.g. "xsd:int[][3]" gives "xsd:int[]"; without '[' the
		// result is null.
		return index == -1 ? null : arrayQName.substring( 0, index );
	}

}
