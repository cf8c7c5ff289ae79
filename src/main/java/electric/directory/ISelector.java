/*
 * A predicate that a directory applies to its entries in findAll and findFirst.
 */
package electric.directory;

/**
 * Selects the entries a directory search returns.
 */
public interface ISelector
{
	public boolean selects( Object object );
}
