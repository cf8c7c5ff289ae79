/*
 * Models an in-out RPC parameter: it reuses the output-parameter logic but also counts as input,
 * so its value travels in both the request and the response. The Java value always sits inside a
 * holder made by newHolder, and setValue and getValue move the plain value in and out of it. The
 * holder class name comes from the in-out naming scheme instead of the out scheme.
 */
package electric.soap.rpc;

import electric.holder.Holders;
import electric.util.Value;
import electric.util.reflect.Reflect;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * This class captures an inout method parameter, which is both an input for the
 * outgoing request, and an output to the response.
 */

final public class InOut extends Out
{
	/**
	 * One-based request position; valueOf(Object[]) reads params[requestIndex - 1], so 2 selects
	 * the second argument.
	 */
	public int requestIndex;

	public InOut( SchemaElement element, int requestIndex )
	{
		super( element );
		this.requestIndex = requestIndex;
	}

	public boolean isInput()
	{
		return true;
	}

	public Object valueOf( String value )
		throws IOException
	{
		try
		{
			Class javaClass = getType().getJavaClassWithCheck();
			Object holder = newHolder();
			setValue( holder, Reflect.valueOf( value, javaClass ) );

			return holder;
		}
		catch ( ClassNotFoundException ex )
		{
			throw new IOException( ex.toString() );
		}
	}

   public Object valueOf( Object[] params )
   {
   	Object holder = newHolder();
   	setValue( holder, params[ requestIndex - 1 ] );

   	return holder;
   }

  public String getHolderClassName()
		throws SchemaException
  {
	 return  Holders.getInOutHolderClassName( getType().getJavaName() );
  }

	//write object
	public void writeRequest( IWriter writer, Object holder )
		throws IOException
	{
		writer.writeObject( element, getValue( holder ) );
	}

	public void writeResponse( IWriter writer, Object holder )
		throws IOException
	{
		writer.writeObject( element, getValue( holder ) );
	}

	public Value readResponse( IReader reader, Object holder )
		throws IOException
	{
		Value value = new Value();
		element.readObject( reader, value );

		setValue( holder, value.object ); //set holder's value to object read from xml

		return value;
	}

	public Value readRequest( IReader reader )
		throws IOException
	{
		Value value = new Value();
		element.readObject( reader, value );

		Object holder = newHolder();
		setValue( holder, value.object );

		// Unlike In, the caller gets the holder rather than the decoded value, so the method sees
		// the same wrapped type it would for an output parameter.
		return new Value( holder ); //return holder class
	}
}
