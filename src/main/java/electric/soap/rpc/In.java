/*
 * Models a request-only parameter of an RPC SOAP method: it counts as input but not output, is
 * written into the outgoing request and read from the incoming one, and does nothing when a
 * response is written or read. Its Java type comes straight from the schema element's type with no
 * holder, so the raw value and the passed value are the same object.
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
 * This class captures a request parameter of an rpc soap method
 */

final public class In extends Parameter
{
	/**
	 * One-based position among the request arguments; valueOf(Object[]) subtracts one to index the
	 * array, so a value of 1 selects params[0].
	 */
	public int requestIndex;

	public In( SchemaElement element, int requestIndex )
	{
		super( element );
		this.requestIndex = requestIndex;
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
		return true;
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
			return Reflect.valueOf( value, getType().getJavaClassWithCheck() );
		}
		catch ( ClassNotFoundException ex )
		{
			throw new IOException( ex.toString() );
		}
	}

   public Object valueOf( Object[] params )
   {
   	return params[ requestIndex - 1 ];
   }

	public void writeRequest( IWriter writer, Object object )
		throws IOException
	{
		writer.writeObject( element, object );
	}

	public void writeResponse( IWriter writer, Object object )
		throws IOException
	{
		//do nothing
	}

	public Value readResponse( IReader reader, Object object )
		throws IOException
	{
		return Value.NULL; //no return value
	}

	public Value readRequest( IReader reader )
		throws IOException
	{
		Value value = new Value();
		// The element fills the Value in place, and the decoded object itself is returned, not
		// wrapped in a holder.
		element.readObject( reader, value );

		return value;
	}
}
