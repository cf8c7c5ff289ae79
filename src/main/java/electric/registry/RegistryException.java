/*
 * Checked exception for registry failures, carrying a message and optionally a cause; when only a
 * cause is given, its toString becomes the message.
 */
package electric.registry;

/**
 * Thrown when a registry cannot bind, publish or unpublish.
 */
public class RegistryException extends Exception
{
	public RegistryException( String message )
	{
		super( message );
	}

	public RegistryException( String message, Throwable cause )
	{
		super( message, cause );
	}

	public RegistryException( Throwable cause )
	{
		super( cause.toString(), cause );
	}
}
