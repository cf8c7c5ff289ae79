/*
 * Its message is the wrapped exception's toString, and it keeps that exception as its cause.
 */
package electric.util;

/**
 * Carries a checked exception through a method that declares none.
 */
public class WrappedException extends RuntimeException
{
	public WrappedException( Exception exception )
	{
		super( exception.toString(), exception );
	}
}
