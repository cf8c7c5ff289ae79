/*
 * Describes hierarchical lookup: get, put and remove take path names, while peek takes only local
 * names. Parent and root links tie directories into a tree, which findAll and findFirst search
 * with a selector.
 */
package electric.directory;

import java.util.Enumeration;

/**
 * A container of named entries and subdirectories. Names may be paths such as "/a/b", "../b" or
 * "a/b".
 *
 * @see Directory
 */
public interface IDirectory extends IContainer
{
	public Object get( String name ) throws DirectoryException;

	/**
	 * Returns the entry with the name in this directory only; the name is not a path.
	 */
	public Object peek( String name ) throws DirectoryException;

	/**
	 * Returns the previous entry with the name, or null.
	 */
	public Object put( String name, Object object ) throws DirectoryException;

	public Object remove( String name ) throws DirectoryException;

	public boolean removeObject( Object object ) throws DirectoryException;

	public void setParent( IDirectory parent );

	public IDirectory getParent();

	public IDirectory getRoot();

	public IDirectory newSubdirectory( String name ) throws DirectoryException;

	public void delete() throws DirectoryException;

	public int size();

	public Enumeration keys();

	public Enumeration findAll( ISelector selector ) throws DirectoryException;

	public Object findFirst( ISelector selector ) throws DirectoryException;
}
