/*
 * Base for handlers that pass a message on to the next handler, which subclasses reach through the
 * protected field. A class used with SOAPHandlerFactories must also declare a constructor taking
 * (IService, ISOAPHandler).
 */
package electric.soap.handlers.chain;

import electric.soap.ISOAPHandler;

/**
 * Base of a SOAP handler that passes messages on to the next handler of the chain.
 */
public abstract class ChainedSOAPHandler implements ISOAPHandler
{
	protected ISOAPHandler nextHandler;

	public ChainedSOAPHandler( ISOAPHandler nextHandler )
	{
		this.nextHandler = nextHandler;
	}
}
