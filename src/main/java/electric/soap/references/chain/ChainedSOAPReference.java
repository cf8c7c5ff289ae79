/*
 * Keeps the next link in a protected field that subclasses forward messages to. The link can be
 * given to the constructor or set later with setNext, and it stays null until one of them sets it.
 */
package electric.soap.references.chain;

import electric.soap.references.ISOAPReference;

/**
 * Base of a SOAP reference that passes messages on to the next reference of the chain.
 */
public abstract class ChainedSOAPReference implements IChainedSOAPReference
{
	protected ISOAPReference nextReference;

	public ChainedSOAPReference()
	{
	}

	public ChainedSOAPReference( ISOAPReference nextReference )
	{
		this.nextReference = nextReference;
	}

	public void setNext( ISOAPReference reference )
	{
		nextReference = reference;
	}
}
