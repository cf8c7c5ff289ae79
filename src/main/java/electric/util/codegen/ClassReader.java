/*
 * Parses a compiled class file from a byte array into public fields, keeping only what is needed
 * to describe the class and its method signatures. The constructor reads each class-file section
 * in order; since every read advances one shared stream, every section, even a skipped one, must
 * be consumed in full to keep later reads aligned. Constant-pool entries land in an Object array
 * indexed by pool index, which getClassName and readMethod then resolve. For each method,
 * getArgTypes turns the descriptor into readable type names, and readMethod gets parameter names
 * from a LocalVariableTable when one is present.
 */
package electric.util.codegen;

import electric.util.array.ArrayUtil;
import electric.util.reflect.JavaComment;
import electric.util.reflect.JavaMethod;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

public final class ClassReader implements IJVMConstants
{
	public short minorVersion;
	public short majorVersion;
	/**
	 * Indexed by constant-pool index: slot 0 is never filled, and the second slot of each long or
	 * double stays null.
	 */
	public Object constants[];
	public short accessFlags;
	public String thisClass;
	public String superClass;
	public String interfaces[];
	/**
	 * One entry per method in class-file order, including constructors and static initialisers.
	 */
	public JavaMethod[] methods;

	/**
	 * A truncated or malformed stream ends in an IOException, either EOFException or an
	 * unrecognised constant tag.
	 */
	public ClassReader( byte[] bytes ) throws IOException
	{
		DataInputStream stream = new DataInputStream( new ByteArrayInputStream( bytes ) );

		long magic        = stream.readInt();
		minorVersion = stream.readShort();
		majorVersion = stream.readShort();
		short count        = stream.readShort();

		constants = new Object[ count ];

		// long and double constants take up two pool entries
		for( int i = 1 ; i < count ; i++ )
		{
			Object constant = readConstant( stream );
			constants[ i ] = constant;
			// Skipping here leaves the unusable second slot null, so every later constant keeps
			// its real pool index.
			if ( constant instanceof Double || constant instanceof Long )
				i++;
		}

		accessFlags = stream.readShort();
		// The class-file field holds a pool index to a CONSTANT_Class entry, which getClassName
		// resolves to the internal, slash-separated name.
		thisClass = getClassName( stream.readShort() );

		short superClassIndex = stream.readShort();
		// Index 0 means the class has no superclass, and superClass then stays null.
		if ( superClassIndex > 0 )
			superClass = getClassName( superClassIndex );

		count = stream.readShort();
		interfaces = new String[ count ];

		for( int i = 0 ; i < count ; i++ )
			interfaces[ i ] = getClassName( stream.readShort() );

		count = stream.readShort();
		// Fields are parsed only to advance the stream; nothing from them is kept.
		for( int i = 0 ; i < count ; i++ )
			readField( stream );

		count = stream.readShort();
		methods = new JavaMethod[ count ];
		for( int i = 0 ; i < count ; i++ )
			methods[ i ] = readMethod( stream );

		// Class-level attributes come last and are skipped by their declared lengths.
		count = stream.readShort();
		for( int i = 0 ; i < count ; i++ )
			readAttribute( stream );
	}

	private Object readConstant( DataInput stream ) throws IOException
	{
		byte tag = stream.readByte();

		switch ( tag )
		{
			case 1: // CONSTANT_Utf8
				// DataInput.readUTF reads a two-byte length and then modified UTF-8, the same
				// layout as a class-file Utf8 entry.
				return stream.readUTF();

			case 3: // CONSTANT_Integer
				return new Integer( stream.readInt() );

			case 5: // CONSTANT_Long
				return new Long( stream.readLong() );

			case 4: // CONSTANT_Float
				return new Float( stream.readFloat() );

			case 6: // CONSTANT_Double
				return new Double( stream.readDouble() );

			case 8: // CONSTANT_String
				// String and Class entries both keep only the pool index of their Utf8 text,
				// stored as a Short; getClassName depends on that Short.
				return new Short( stream.readShort() );

			case 7: // CONSTANT_Class
				return new Short( stream.readShort() );

			case 9:  // CONSTANT_Fieldref
			case 10: // CONSTANT_Methodref
			case 11: // CONSTANT_InterfaceMethodref
				short class1 = stream.readShort();
				short name_and_type = stream.readShort();
				return new ClassNameType( class1, name_and_type );

			case 12: // CONSTANT_NameAndType
				short name = stream.readShort();
				short type = stream.readShort();
				return new NameAndType( name, type );

			case 15: // CONSTANT_MethodHandle
				// The bytes are consumed so the stream stays aligned, but the entry is stored as
				// null.
				stream.readByte();
				stream.readShort();
				return null;

			case 16: // CONSTANT_MethodType
				stream.readShort();
				return null;

			case 17: // CONSTANT_Dynamic
			case 18: // CONSTANT_InvokeDynamic
				stream.readShort();
				stream.readShort();
				return null;

			default:
				throw new IOException("unrecognized tag " + tag );
		}
	}

	/**
	 * Follows two hops: the Class entry at index holds a Short naming the Utf8 entry with the
	 * name; a cast fails if index is not such an entry.
	 */
	private String getClassName( int index )
	{
		short classNameIndex = ((Short)constants[ index ]).shortValue();
		return (String)constants[ classNameIndex ];
	}

	private void readField(DataInput stream) throws IOException
	{
		short    accessFlags    = stream.readShort();
		short    name_index     = stream.readShort();
		short    descriptor_index = stream.readShort();
		short    attributes_count = stream.readShort();

		for( int j = 0 ; j < attributes_count ; j++ )
			readAttribute( stream );
	}

	/**
	 * Gets types from the descriptor and names from the Code attribute's LocalVariableTable,
	 * matching them by local-variable slot.
	 */
	private JavaMethod readMethod(DataInput stream) throws IOException
	{
		short    accessFlags    = stream.readShort();
		short    name_index     = stream.readShort();
		short    descriptor_index = stream.readShort();
		short    attributes_count = stream.readShort();

		String methodName = (String)constants[ name_index ];

		String typeDescriptor =  (String)constants[ descriptor_index ];
		String[] argTypes = getArgTypes( typeDescriptor );

		// getArgTypes puts the return type last, so parameters are every element but the last.
		String[] parameterTypes = new String[ argTypes.length-1 ];
		String[] parameterNames = new String[ argTypes.length-1 ];
		int[]    slotIndexes = new int[ argTypes.length-1 ];

		// static methods have no 'this' in slot 0
		int slot = (accessFlags & 8) != 0 ? 0 : 1;

		// Flag 8 is ACC_STATIC. For an instance method with descriptor (JI)V, the types are long
		// and int, in slots 1 and 3.
		for( int i = 0 ; i < parameterTypes.length ; i++ )
		{
			String argType = argTypes[i];

			parameterTypes[i] = argType;
			slotIndexes[i]   = slot;

			if ( argType.equals( "long" ) || argType.equals( "double" ))
				slot += 2;
			else
				slot++;
		}

		for( int i = 0; i < attributes_count ; i++ )
		{
			short    attribute_name_index = stream.readShort();
			int      attribute_length     = stream.readInt();

			// Only Code is opened; any other method attribute is skipped by attribute_length.
			if ( ((String)constants[ attribute_name_index ]).equals( "Code" ) )
			{
				short     max_stack       = stream.readShort();
				short     max_locals      = stream.readShort();
				int       code_length     = stream.readInt();
				byte      code[]          = new byte[ code_length ];

				stream.readFully( code );

				short     exception_table_length = stream.readShort();

				for( int j = 0 ; j < exception_table_length ; j++ )
				{
					short start_pc     = stream.readShort();
					short end_pc      = stream.readShort();
					short handler_pc   = stream.readShort();
					short catch_type   = stream.readShort();
				}

				//
				// read attributes now
				//

				short attributes_count2 = stream.readShort();

				for( int j = 0 ; j < attributes_count2 ; j++ )
				{
					short name_index2 = stream.readShort();
					String attributeName = (String) constants[ name_index2 ];

					int length2 = stream.readInt();

					if ( attributeName.equals( "LocalVariableTable" ) )
					{
						// Each entry is five shorts: start_pc, length, name index, descriptor
						// index and slot index.
						short localVariableTable_length = stream.readShort();

						for( int k = 0 ; k < localVariableTable_length ; k++ )
						{
							short start_pc     = stream.readShort();
							short length       = stream.readShort();
							short name_index4   = stream.readShort();
							short descriptor_index4 = stream.readShort();
							short index         = stream.readShort();
				//
				// fill in the name field for this parameter
				//
							for( int p = 0 ; p < parameterTypes.length ; p++ )
							{
								// An entry whose slot matches a parameter's slot gives that
								// parameter its name; a later entry for the same slot replaces it.
								if ( slotIndexes[ p ] == index )
								{
									parameterNames[ p ] = (String) constants[ name_index4 ];
									break;
								}
							}
						}
					}
					else
					{
						// Other attributes nested in Code are skipped by their length.
						byte attributes2[] = new byte[ length2  ];
						stream.readFully( attributes2 );
					}
				}
			}
			else
			{
				byte[] info = new byte[ attribute_length ];
				stream.readFully( info );
			}
		}

		// Only the first name is checked: with names [null, "x"], both become "arg0" and "arg1".
		if ( parameterNames.length > 0 && parameterNames[0] == null )
		{
			//create names of arg + parameter index
			for( int i = 0 ; i < parameterNames.length ; i++ )
			{
				parameterNames[i] = "arg" + i;
			}
		}


		// The last descriptor element is the return type, such as "void".
		return new JavaMethod( methodName,
										 parameterTypes,
										 parameterNames,
										 argTypes[ argTypes.length-1 ],
										 new String[ 0 ],
										 new JavaComment() );
	}

	private void readAttribute( DataInput stream ) throws IOException
	{
		short    attribute_name_index = stream.readShort();
		int      attribute_length     = stream.readInt();
		byte     attribute_info[]     = new byte[ attribute_length ];

		stream.readFully( attribute_info );
	}

	/**
	 * Example: "(I[Ljava/lang/String;)V" gives ["int", "java.lang.String[]", "void"]; parentheses
	 * are skipped, so the return type becomes the final element.
	 */
	private String[] getArgTypes( String typeDescriptor )
	{
		String argTypes[] = new String[ 0 ];

		int i = 0;
		int dimensionCount = 0;

		while( i < typeDescriptor.length() )
		{
			char ch = typeDescriptor.charAt( i++ );

			switch ( ch )
			{
				case '(' : continue;
				case ')' : continue;
					default  : break;
			}

			if ( ch == '[' )
			{
				dimensionCount++;
				continue;
			}

			String type = null;

			if ( ch == 'B' )
				type = "byte";

			else if ( ch == 'C' )
				type = "char";

			else if ( ch == 'D' )
				type = "double";

			else if ( ch == 'F' )
				type = "float";

			else if ( ch == 'I' )
				type = "int";

			else if ( ch == 'J' )
				type = "long";

			else if ( ch == 'S' )
				type = "short";

			else if ( ch == 'V' )
				type = "void";

			else if ( ch == 'Z' )
				type = "boolean";

			else if ( ch == 'L' )
			{
				StringBuffer classType = new StringBuffer();
				// Reads up to the ';' that ends a class name, turning internal '/' separators into
				// '.'.
				while( (ch = typeDescriptor.charAt( i++ ) ) != ';' )
					classType.append( ch == '/' ? '.' : ch );

				type = classType.toString();
			}

			//if needed, turn type into array, depending on dimension

			if ( dimensionCount > 0 )
			{
				// Each pending '[' adds one "[]", so "[[I" gives "int[][]"; the count is then
				// reset for the next type.
				StringBuffer s = new StringBuffer();
				s.append( type );
				for( int k = 0 ; k < dimensionCount ; k++ )
					s.append( "[]" );

				type = s.toString();
				dimensionCount = 0;
			}

			argTypes = (String[]) ArrayUtil.addElement( argTypes, type );
		}

		return argTypes;
	}
}
