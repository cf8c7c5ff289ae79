/*
 * Lets an object give its own id string when it is written out.
 */
package electric.util.ids;

/**
 * An object that supplies its own id when it is written.
 */
public interface IIDGenerator
{
	String generateId();
}
