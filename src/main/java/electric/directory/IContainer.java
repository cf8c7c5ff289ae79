package electric.directory;

/**
 * An object that contains other objects, which can be found by path.
 */
public interface IContainer
{
	/**
	 * Returns the path of the object within this container, "" for the container's own object,
	 * or null if it is not contained.
	 */
	public String getPath( Object object ) throws DirectoryException;
}
