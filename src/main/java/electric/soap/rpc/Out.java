/*
 * Models an output-only RPC parameter whose Java value is carried in a holder object. Nothing is
 * written to the request, a fresh empty holder stands in for the argument, and the response value
 * is read into or written from the holder's field. The holder class and its field are looked up
 * lazily and cached under the instance lock, so the first newHolder, setValue or getValue call
 * pays for the class load and reflection. InOut reuses this logic and changes only direction and
 * holder naming.
 */
package electric.soap.rpc;

import electric.holder.Holders;
import electric.util.Value;
import electric.util.classloader.ClassLoaders;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * This class captures an output method parameter
 */

public class Out extends Parameter
{
	/**
	 * Cached holder class; stays null until getHolderClass first loads it.
	 */
	protected Class holderClass;
	protected Field field;

	public Out( SchemaElement element )
	{
		super( element );
	}

	public boolean isInput()
	{
		return false;
	}

	public boolean isOutput()
	{
		return true;
	}

	public Class getJavaClass()
		throws ClassNotFoundException
	{
		return getHolderClass();
	}

	public String getJavaName()
		throws SchemaException
	{
		return getHolderClassName();
	}

   public Object newHolder()
   {
		try
		{
   		return getHolderClass().newInstance();
		}
		catch ( Exception e )
		{
			// Any failure is only printed, and null is returned instead of an exception.
			e.printStackTrace();
		}

		return null;
   }

   public void setValue( Object holder, Object object )
   {
  	 try
  	 {
  		 getField().set( holder, object );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
   }

   public Object getValue( Object holder )
   {
  	 try
  	 {
  			return getField().get( holder );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		return null;
   }

	private synchronized Field getField()
	{
		// If an earlier lookup failed, field is still null and the lookup runs again on this call.
		if ( field != null )
  		return field;

  	 try
  	 {
			field = Holders.getField( getHolderClass() );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		return field;
	}

  public String getHolderClassName()
		throws SchemaException
  {
	 return Holders.getOutHolderClassName( getType().getJavaName() );
  }

	public synchronized Class getHolderClass()
		throws ClassNotFoundException
	{
		if ( holderClass != null )
			return holderClass;

		try
		{
			// Assignment and return happen in one step, so only a successful load is cached.
			return holderClass = ClassLoaders.loadClass( getHolderClassName() );
		}
		catch ( SchemaException ex )
		{
			throw new ClassNotFoundException( ex.toString() );
		}
	}

	public Object getRawObject( Object object )
	{
		return getValue( object );
	}

	public Object valueOf( String value )
		throws IOException
	{
		return newHolder();
	}

   public Object valueOf( Object[] params )
   {
   	return newHolder();
   }

	public void writeRequest( IWriter writer, Object holder )
		throws IOException
	{
		//nothing
	}

	//write object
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
		return new Value( newHolder() );
	}

}
