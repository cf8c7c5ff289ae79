/*
 * A plain mutable holder with public fields and no logic of its own.
 */
package electric.directory;

/**
 * A name split at its first separator: the head, the directory it names and the rest of the
 * path.
 */
public final class Parts
{
	public String head;
	public IDirectory directory;
	public String tail;
}
