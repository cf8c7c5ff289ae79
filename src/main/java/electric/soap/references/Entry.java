/*
 * A record of a reference factory with the name and priority it is registered under, held in
 * public mutable fields.
 */
package electric.soap.references;

/**
 * A named SOAP reference factory with its priority.
 */
final class Entry
{
	public String name;
	public float priority;
	public ISOAPReferenceFactory factory;

	Entry( String name, float priority, ISOAPReferenceFactory factory )
	{
		this.name = name;
		this.priority = priority;
		this.factory = factory;
	}
}
