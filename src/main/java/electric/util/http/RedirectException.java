/*
 * Carries a redirect path in an unchecked exception, so it can leave handler methods that declare
 * no exceptions.
 */
package electric.util.http;

/**
 * Thrown by a handler to have the client redirected to another path.
 */
public class RedirectException extends RuntimeException
{
	private String path;

	public RedirectException( String path )
	{
		super( "redirect to " + path );
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}
}
