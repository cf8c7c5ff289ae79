/*
 * Interface for a collection of guards indexed by path, where several guards may be added for the
 * same path.
 */
package electric.security.guards.path;

import electric.security.IGuard;

import java.util.Enumeration;

/**
 * Guards kept by path.
 */
public interface IPathGuards
{
	boolean isEmpty();

	/**
	 * @return the guards stored for the path, an empty enumeration if none
	 */
	Enumeration getGuards( String path );

	void addGuard( String path, IGuard guard );
}
