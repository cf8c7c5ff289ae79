/*
 * Returns nothing, so an interceptor acts only by changing the message or context it is given.
 */
package electric.soap;

import electric.util.Context;

/**
 * Is called with a SOAP message on its way in or out; it may read or change the message, or mark
 * it as an exception.
 */
public interface ISOAPInterceptor
{
	public void intercept( SOAPMessage message, Context context );
}
