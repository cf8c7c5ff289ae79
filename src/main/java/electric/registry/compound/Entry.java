/*
 * Holds a child registry of a compound registry together with its name and priority, as public
 * fields that are read directly.
 */
package electric.registry.compound;

import electric.registry.IRegistry;

/**
 * A named child registry with its priority.
 */
final class Entry
{
	public String name;
	public float priority;
	public IRegistry registry;

	Entry( String name, float priority, IRegistry registry )
	{
		this.name = name;
		this.priority = priority;
		this.registry = registry;
	}
}
