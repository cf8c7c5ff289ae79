/*
 * Lets a value manage its own storage inside a persistent dictionary, which calls back on put, on
 * removal and whenever it hands the value out.
 */
package electric.util.dictionary.persistent;

/**
 * An entry of a persistent dictionary that keeps its own state: the dictionary holds it in
 * memory instead of writing it to a file, and tells it when it is put and removed.
 */
public interface IEntry
{
	public void putEntry();

	public void removedEntry();

	/**
	 * Returns the object the dictionary hands out for this entry.
	 */
	public Object loadEntry();
}
