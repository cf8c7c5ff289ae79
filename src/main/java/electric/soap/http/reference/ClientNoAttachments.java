/*
 * Plain XML SOAP over HTTP for the client. populateRequest serializes the message against the WSDL
 * and sends its bytes as the request body. readResponse parses the whole response body as the
 * message. getContentType, which the multipart classes also use for their root part, derives the
 * content type from the document's encoding.
 */
package electric.soap.http.reference;

import electric.http.InboundHTTPResponse;
import electric.http.OutboundHTTPRequest;
import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.util.array.ByteArray;
import electric.util.io.ByteArraySource;
import electric.util.http.IHTTPConstants;
import electric.wsdl.WSDL;
import electric.xml.ParseException;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Used by SOAPToHTTP for messages without attachments: the body is the XML of the message.
 */
public final class ClientNoAttachments implements IHTTPConstants
{
	public static void populateRequest( SOAPMessage soapMessage, OutboundHTTPRequest request, WSDL wsdl, Enumeration attachments )
	{
		ByteArray bytes = soapMessage.getByteArray( wsdl );
		request.setContentType( getContentType( soapMessage ) );
		// Only the slice from offset for length bytes is sent, not the whole backing array of the
		// ByteArray.
		request.setSource( new ByteArraySource( bytes.bytes, bytes.offset, bytes.length ) );
	}

	public static SOAPMessage readResponse( InboundHTTPResponse response, SOAPOptimizations optimizations, WSDL wsdl )
		throws IOException, ParseException
	{
		SOAPMessage soapMessage = new SOAPMessage();
		soapMessage.setBytes( response.getBytes(), optimizations, wsdl );
		return soapMessage;
	}

	/**
	 * @return text/xml with the charset of the message's document
	 */
	public static String getContentType( SOAPMessage soapMessage )
	{
		String encoding = soapMessage.getDocument().getEncoding();
		// A null encoding falls back to TEXT_XML_UTF_8. An encoding such as ISO-8859-1 gives
		// TEXT_XML, then "; ", then CHARSET followed by ISO-8859-1.
		return encoding == null ? TEXT_XML_UTF_8 : TEXT_XML + "; " + CHARSET + encoding;
	}
}
