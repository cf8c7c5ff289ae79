/*
 * Wraps one object in a mutable holder. The field is public, so it can be read and set directly or
 * through the accessors.
 */
package electric.util;

/**
 * Holds an object, such as a value read from XML or the result of a call.
 */
public class Value
{
	/**
	 * The value of nil, shared.
	 */
	public static final Value NULL = new Value();

	public Object object;

	public Value()
	{
	}

	public Value( Object object )
	{
		this.object = object;
	}

	/**
	 * @param type the declared class of object; no caller reads it back, so it is not kept
	 */
	public Value( Object object, Class type )
	{
		this.object = object;
	}

	public Object getObject()
	{
		return object;
	}

	public void setObject( Object object )
	{
		this.object = object;
	}
}
