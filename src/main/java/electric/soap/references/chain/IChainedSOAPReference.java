/*
 * Adds setNext to the reference contract, so the following link can be attached after
 * construction.
 */
package electric.soap.references.chain;

import electric.soap.references.ISOAPReference;

/**
 * A SOAP reference that passes messages on to a next reference.
 */
public interface IChainedSOAPReference extends ISOAPReference
{
	public void setNext( ISOAPReference reference );
}
