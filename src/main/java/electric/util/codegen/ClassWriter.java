/*
 * Builds a class file in memory, piece by piece, and returns its bytes from getBytes.
 * Constant-pool entries, fields and methods are each written at once into their own byte buffer,
 * with counters beside them, and getBytes joins these buffers in class-file order after a header.
 * Pool indexes come from one shared counter; Class and Utf8 entries are reused through two
 * Hashtables, while other entry kinds get a new entry on every call. setClass is expected before
 * getBytes, since thisClass is written as-is and would otherwise be 0.
 */
package electric.util.codegen;

import electric.util.array.ArrayUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class ClassWriter implements IJVMConstants
{
	/**
	 * Defaults give class-file version 45.3.
	 */
	public short majorVersion = (short) 45;
	public short minorVersion = (short) 3;

	/**
	 * Next free pool index; it starts at 1 because pool index 0 is never used. Its final value is
	 * exactly the constant_pool_count that getBytes writes.
	 */
	public short constantPoolIndex = 1;
	/**
	 * Keyed by the name passed in and by the Utf8 text, each mapped to its Short pool index, so
	 * repeats return the first index.
	 */
	public Hashtable classConstants = new Hashtable();
	public Hashtable utf8Constants = new Hashtable();

	public ByteArrayOutputStream constantPoolBytes = new ByteArrayOutputStream();
	public DataOutputStream constantPool = new DataOutputStream( constantPoolBytes );

	public short methodsCount = 0;
	public ByteArrayOutputStream methodsBytes = new ByteArrayOutputStream();
	public DataOutputStream methods = new DataOutputStream( methodsBytes );

	public short fieldsCount = 0;
	public ByteArrayOutputStream fieldsBytes = new ByteArrayOutputStream();
	public DataOutputStream fields = new DataOutputStream( fieldsBytes );

	/**
	 * 0x0021 is ACC_PUBLIC together with ACC_SUPER.
	 */
	public short accessFlags = (short) 0x0021;
	public short thisClass;
	/**
	 * 0 means no superclass until setSuperClass is called.
	 */
	public short superClass = (short) 0;
	public short interfaces[] = new short[ 0 ];

	public void setMajorVersion( short version )
	{
		this.majorVersion = version;
	}

	public void setMinorVersion( short version )
	{
		this.minorVersion = version;
	}

	public void setAccessFlags( short flags )
	{
		this.accessFlags = flags;
	}

	public void setClass( String name ) throws IOException
	{
		thisClass = addConstantClass( name );
	}

	public void setSuperClass( String name ) throws IOException
	{
		superClass = addConstantClass( name );
	}

	public void addInterface( String name ) throws IOException
	{
		short nameIndex = addConstantClass( name );
		interfaces = (short[]) ArrayUtil.addElement( interfaces, new Short( nameIndex ) );
	}

	/**
	 * Writes a field with no attributes and returns the field count after this one, so the first
	 * field gives 1.
	 */
	public short addField( short accessFlags, String name, Class type ) throws IOException
	{
		fieldsCount++;

		short nameIndex = addConstantUTF8( name );
		short typeIndex = addConstantUTF8( getClassDescriptor( type ) );
		short attributesCount = 0;

		fields.writeShort( accessFlags );
		fields.writeShort( nameIndex );
		fields.writeShort( typeIndex );
		fields.writeShort( attributesCount );

		return fieldsCount;
	}

	/**
	 * exceptionClasses must not be null; code may be null, and the method then gets no Code
	 * attribute.
	 */
	public void addMethod( short accessFlags, String name, Class[] args, Class returnType, Class[] exceptionClasses, byte[] code, short maxStack, short maxLocals ) throws IOException
	{
		methodsCount++;

		methods.writeShort( accessFlags );

		short nameIndex = addConstantUTF8( name );
		methods.writeShort( nameIndex );

		short descriptorIndex = addConstantUTF8( getMethodDescriptor( args, returnType ) );
		methods.writeShort( descriptorIndex );

		//must write exceptions if any

		if ( exceptionClasses.length > 0 )
		{
			//exceptions attribute, plus the code attribute if there is code

			short count = (short) (1 + ( code != null ? 1 : 0 ));
			methods.writeShort( count );

			nameIndex = addConstantUTF8( "Exceptions" );
			methods.writeShort( nameIndex );

			// The number-of-exceptions short plus one short per class: two exceptions give 6.
			int length = 2 + exceptionClasses.length * 2;

			methods.writeInt( length );
			methods.writeShort( exceptionClasses.length );

			for( int i = 0 ; i < exceptionClasses.length ; i++ )
			{
				short classIndex = addConstantClass( exceptionClasses[ i ].getName() );
				methods.writeShort( classIndex );
			}
		}
		else
		{
			short count = (short) ( code != null ? 1 : 0 );
			methods.writeShort( count );
		}

		//write the code attribute

		if ( code != null )
		{
			nameIndex = addConstantUTF8( "Code" );
			methods.writeShort( nameIndex );

			// The 12 bytes are max_stack, max_locals, code_length, the empty exception table's
			// length and the attribute count (2+2+4+2+2); a 5-byte body gives 17.
			int length = 12 + code.length;
			methods.writeInt( length );

			methods.writeShort( maxStack );
			methods.writeShort( maxLocals );

			length = code.length;
			methods.writeInt( length );
			methods.write( code );

			int exception_table_length = 0;
			methods.writeShort( exception_table_length );

			int attributes_count2 = 0;
			methods.writeShort( attributes_count2 );
		}
	}

	/**
	 * Example: int and String returning void give "(ILjava/lang/String;)V".
	 */
	public String getMethodDescriptor( Class[] args, Class returnType )
	{
		StringBuffer descriptor = new StringBuffer();
		descriptor.append( "(" );

		for( int i = 0 ; i < args.length ; i++ )
			descriptor.append( getClassDescriptor( args[ i ] ) );

		descriptor.append( ")" );
		descriptor.append( getClassDescriptor( returnType ) );

		return descriptor.toString();
	}


	/**
	 * Arrays recurse on their component type: int[][] gives "[[I", and String gives
	 * "Ljava/lang/String;".
	 */
	public String getClassDescriptor( Class _class )
	{
		if ( _class == Byte.TYPE )
			return "B";
		else if ( _class == Character.TYPE )
			return "C";
		else if ( _class == Double.TYPE )
			return "D";
		else if ( _class == Float.TYPE )
			return "F";
		else if ( _class == Integer.TYPE )
			return "I";
		else if ( _class == Long.TYPE )
			return "J";
		else if ( _class == Short.TYPE )
			return "S";
		else if ( _class == Void.TYPE )
			return "V";
		else if ( _class == Boolean.TYPE )
			return "Z";
		else if ( _class.isArray() )
			return "[" + getClassDescriptor( _class.getComponentType() );
		else
			return "L" + _class.getName().replace( '.', '/' ) + ";";
	}

	/**
	 * The Class, Utf8 and NameAndType parts may be reused, but each call adds a new Methodref
	 * entry.
	 */
	public short addConstantMethod( String className, String methodName, Class[] args, Class returnType ) throws IOException
	{
		short thisClass = addConstantClass( className );
		short nameAndType = addConstantNameAndType( methodName, getMethodDescriptor( args, returnType ) );

		short index = constantPoolIndex++;

		constantPool.writeByte( 10 ); // CONSTANT_Methodref
		constantPool.writeShort( thisClass );
		constantPool.writeShort( nameAndType );

		return index;
	}

	public short addConstantField( String className, String fieldName, Class fieldType ) throws IOException
	{
		short thisClass = addConstantClass( className );
		short nameAndType = addConstantNameAndType( fieldName, getClassDescriptor( fieldType ) );

		short index = constantPoolIndex++;

		constantPool.writeByte( 9 ); // CONSTANT_Fieldref
		constantPool.writeShort( thisClass );
		constantPool.writeShort( nameAndType );

		return index;
	}

	public short addConstantNameAndType( String name, String type ) throws IOException
	{
		short nameIndex = addConstantUTF8( name );
		short typeIndex = addConstantUTF8( type );

		short index = constantPoolIndex++;

		constantPool.writeByte( 12 ); // CONSTANT_NameAndType
		constantPool.writeShort( nameIndex );
		constantPool.writeShort( typeIndex );

		return index;
	}

	/**
	 * The key is the name exactly as given, so "a.b.C" and "a/b/C" get two Class entries that
	 * share one Utf8 entry.
	 */
	public short addConstantClass( String name ) throws IOException
	{
		Short index = (Short) classConstants.get( name );

		if ( index != null )
			return index.shortValue();

		short nameIndex = addConstantUTF8( name.replace( '.', '/' ) );

		index = new Short( constantPoolIndex++ );

		constantPool.writeByte( 7 ); // CONSTANT_Class
		constantPool.writeShort( nameIndex );

		classConstants.put( name, index );

		return index.shortValue();
	}

	public short addConstantUTF8( String text ) throws IOException
	{
		Short index = (Short) utf8Constants.get( text );

		if ( index != null )
			return index.shortValue();

		index = new Short( constantPoolIndex++ );

		constantPool.writeByte( 1 ); // CONSTANT_Utf8
		// DataOutputStream.writeUTF writes a two-byte length and then modified UTF-8, and throws
		// UTFDataFormatException for text that encodes to more than 65535 bytes.
		constantPool.writeUTF( text );

		utf8Constants.put( text, index );

		return index.shortValue();
	}

	/**
	 * Flushes the section streams so their byte buffers are complete, then writes header, pool,
	 * class info, fields and methods in class-file order, followed by zero class attributes.
	 */
	public byte[] getBytes() throws IOException
	{
		constantPool.flush();
		methods.flush();
		fields.flush();

		ByteArrayOutputStream s = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream( s );

		stream.writeInt( 0xcafebabe );
		stream.writeShort( minorVersion );
		stream.writeShort( majorVersion );
		// Equals the number of pool entries plus one, as the format requires.
		stream.writeShort( constantPoolIndex );

		byte[] b = constantPoolBytes.toByteArray();
		stream.write( b );

		stream.writeShort( accessFlags );
		stream.writeShort( thisClass );
		stream.writeShort( superClass );

		stream.writeShort( interfaces.length );

		for( int i = 0 ; i < interfaces.length ; i++ )
			stream.writeShort( interfaces[ i ] );

		//now write fields
		stream.writeShort( fieldsCount );
		b = fieldsBytes.toByteArray();
		stream.write( b );

		//now write methods
		stream.writeShort( methodsCount );
		b = methodsBytes.toByteArray();
		stream.write( b );

		//now write attributes
		int attributesCount = 0;
		stream.writeShort( attributesCount );

		stream.flush();

		return s.toByteArray();
	}
}
