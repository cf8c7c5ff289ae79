/*
 * Builds a SOAP message with the SAAJ MessageFactory and adds a header element in its own
 * namespace, with text and mustUnderstand set. It writes the message to bytes, parses those bytes
 * into a new message, and checks that the header survives with its value and namespace.
 */
package electric.jaxm;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.junit.Test;

public class SAAJTest
{
	@Test
	public void writesAHeaderElementAndReadsItBack() throws Exception
	{
		SOAPMessage message = MessageFactory.newInstance().createMessage();
		SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
		Name name = envelope.createName( "token", "t", "urn:test" );
		SOAPHeaderElement element = envelope.getHeader().addHeaderElement( name );
		element.addTextNode( "abc" );
		element.setMustUnderstand( true );

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.writeTo( out );
		// No MIME headers are given; the message is read from the serialized bytes alone.
		SOAPMessage read = MessageFactory.newInstance().createMessage( null, new ByteArrayInputStream( out.toByteArray() ) );

		Iterator headers = read.getSOAPHeader().examineMustUnderstandHeaderElements( null );
		SOAPElement header = (SOAPElement) headers.next();
		// Exactly one mustUnderstand header must come back, the one added above.
		assertFalse( headers.hasNext() );
		assertEquals( "abc", header.getValue() );
		assertEquals( "urn:test", header.getElementName().getURI() );
	}
}
