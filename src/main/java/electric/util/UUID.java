/*
 * Gives each instance a random id, made once from java.util.UUID and kept for its life.
 */
package electric.util;

/**
 * A universally unique id.
 */
public final class UUID
{
	private final String key = java.util.UUID.randomUUID().toString();

	/**
	 * @return the id as text, such as "3f2b0c1e-8d4a-4c2e-9b1f-0a6d5e7c8b9a"
	 */
	public String getKey()
	{
		return key;
	}
}
