/*
 * A checked exception carrying only a message, so callers must declare or handle it.
 */
package electric.soap.security;

/**
 * A WS-Security setting that cannot be used, such as an unknown template.
 */
public class WSSConfigException extends Exception
{
	public WSSConfigException( String message )
	{
		super( message );
	}
}
