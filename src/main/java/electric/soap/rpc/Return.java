/*
 * Models the return value of an RPC SOAP method: it is neither input nor output, has no argument
 * slot, and appears only in the response, where it is written as-is and read back as a plain
 * Value. Request-side calls do nothing, with valueOf(Object[]) giving null and readRequest giving
 * Value.NULL.
 */
package electric.soap.rpc;

import electric.util.Value;
import electric.util.reflect.Reflect;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * This class captures a return parameter of an rpc soap method
 */

final public class Return extends Parameter
{
	public Return( SchemaElement element )
	{
		super( element );
	}

	public Class getJavaClass()
		throws ClassNotFoundException
	{
		try
		{
			return getType().getJavaClassWithCheck();
		}
		catch ( SchemaException ex )
		{
			throw new ClassNotFoundException( ex.toString() );
		}
	}

	public String getJavaName()
		throws SchemaException
	{
		return getType().getJavaName();
	}

	public boolean isInput()
	{
		return false;
	}

	public boolean isOutput()
	{
		return false;
	}

	public Object getRawObject( Object object )
	{
		return object;
	}

	public Object valueOf( String value )
		throws IOException
	{
		try
		{
			// Converts the string to the schema-mapped Java class by reflection; a missing class
			// surfaces as IOException.
			return Reflect.valueOf( value, getType().getJavaClassWithCheck() );
		}
		catch ( ClassNotFoundException ex )
		{
			throw new IOException( ex.toString() );
		}
	}

   public Object valueOf( Object[] params )
   {
   	return null;
   }

	public void writeRequest( IWriter writer, Object object )
		throws IOException
	{
		//do nothing
	}

	public void writeResponse( IWriter writer, Object object )
		throws IOException
	{
		writer.writeObject( element, object );
	}

	public Value readResponse( IReader reader, Object object )
		throws IOException
	{
		Value value = new Value();
		// The decoded object is returned in the Value without a holder, since a return value is
		// not passed back through an argument.
		element.readObject( reader, value );

		return value;
	}

	public Value readRequest( IReader reader )
		throws IOException
	{
		return Value.NULL; //no return value
	}
}
