/*
 * Principal identified by its name alone: equality and the hash code follow the name, so two
 * instances with the same name are interchangeable as keys.
 */
package electric.security.basic;

import java.security.Principal;

/**
 * A principal that is only a name.
 */
public class BasicPrincipal implements Principal
{
	private String name;

	public BasicPrincipal( String name )
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String toString()
	{
		return name;
	}

	public boolean equals( Object object )
	{
		return object instanceof BasicPrincipal && name.equals( ((BasicPrincipal) object).name );
	}

	public int hashCode()
	{
		return name.hashCode();
	}
}
