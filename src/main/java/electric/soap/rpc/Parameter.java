/*
 * The base of rpc parameters, with subclasses deciding direction and conversion. On the client,
 * JavaToSOAP writes every parameter with writeRequest and reads outputs back with readResponse
 * into holders. On the server, SOAPToJava reads every parameter with readRequest and writes
 * outputs with writeResponse. Name, namespace and type all come from the schema element.
 */
package electric.soap.rpc;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * A parameter of an rpc operation with its schema element: how its value is taken from the
 * call's arguments and written to and read from the request and the response.
 */
public abstract class Parameter
{
	/**
	 * The schema element the name, namespace and type are read from.
	 */
	protected SchemaElement element;

	public Parameter( SchemaElement element )
	{
		this.element = element;
	}

	public SchemaElement getSchemaElement()
	{
		return element;
	}

	public String getName()
	{
		return element.getName();
	}

	public String getNamespace()
	{
		return element.getNamespace();
	}

	public Type getType()
		throws SchemaException
	{
		// Resolving the type can fail with SchemaException.
		return element.getType();
	}

	/**
	 * The string form of JavaToSOAP.invoke takes a string only for input parameters. Responses
	 * write and read values only for output parameters.
	 */
	public abstract boolean isInput();

	public abstract boolean isOutput();

	/**
	 * The class of the value the Java method takes or returns for this parameter.
	 */
	public abstract Class getJavaClass()
		throws ClassNotFoundException;

	public abstract String getJavaName()
		throws SchemaException;

	/**
	 * Returns the value carried by the argument, which may be a holder.
	 */
	public abstract Object getRawObject( Object object );

	/**
	 * Returns the argument for the value given as a string.
	 */
	public abstract Object valueOf( String value )
		throws IOException;

	/**
	 * Returns the argument for this parameter from the arguments of a call.
	 */
	public abstract Object valueOf( Object[] params );

	/**
	 * JavaToSOAP.send calls this for every parameter, input or not, in parameter order.
	 */
	public abstract void writeRequest( IWriter writer, Object object )
		throws IOException;

	/**
	 * SOAPToJava calls this only for output parameters, after the return value.
	 */
	public abstract void writeResponse( IWriter writer, Object object )
		throws IOException;

	/**
	 * Reads the argument for the invoked method from the request.
	 */
	public abstract Value readRequest( IReader reader )
		throws IOException;

	/**
	 * Reads the value from the response, storing it in the argument if that is a holder.
	 */
	public abstract Value readResponse( IReader reader, Object object )
		throws IOException;
}
