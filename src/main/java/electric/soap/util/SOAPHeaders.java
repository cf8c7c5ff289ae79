/*
 * Enforces the SOAP mustUnderstand rule. A header whose mustUnderstand attribute is present and is
 * not "0" or "false" (in any case) must be among the context's "understood" properties, or a
 * SOAPException with code "MustUnderstand" is thrown. When envelope omission is on, no checks are
 * made.
 */
package electric.soap.util;

import electric.soap.ISOAPConstants;
import electric.soap.SOAPException;
import electric.soap.SOAPMessage;
import electric.util.Context;
import electric.xml.Element;
import electric.xml.Elements;

import java.util.Enumeration;

public final class SOAPHeaders implements ISOAPConstants
{
	public static void checkHeaders( SOAPMessage message, Context context )
	 throws SOAPException
	{
		if ( message.getOptimizations().getEnvelopeOmission() )
			return;
			
		for ( Elements elements = message.getHeaderElements(); elements.hasMoreElements(); )
		{
			Element element = elements.next();
			checkMustUnderstand( element, context );
		}
	}
	
	public static void checkMustUnderstand( Element header, Context context )
	 throws SOAPException
	{
		String value = header.getAttributeValue( "mustUnderstand" );
		if ( value==null || "0".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value) )
			return;
			
		for ( Enumeration e=context.getProperties( "understood" ); e.hasMoreElements(); )
		{
			// The match is by reference, so an equal but distinct Element does not count as
			// understood.
			if ( e.nextElement() == header )
				return;
		}
		
		throw new SOAPException( "SOAP Must Understand Error", "MustUnderstand" );
	}
}
