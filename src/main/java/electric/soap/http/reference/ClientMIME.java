/*
 * Client-side multipart SOAP over HTTP. populateRequest merges the message's own attachments with
 * any extra ones from the enumeration and builds a multipart body with the message as root part.
 * That body becomes the outbound request's source, with its length known in advance. readResponse
 * does the reverse: it parses the first part against the WSDL as the SOAP message and keeps the
 * later parts as attachments. The methods are static and share no state.
 */
package electric.soap.http.reference;

import electric.http.InboundHTTPResponse;
import electric.http.OutboundHTTPRequest;
import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.util.Context;
import electric.util.array.ArrayUtil;
import electric.util.io.StreamSource;
import electric.util.mime.MIMEBuilder;
import electric.util.mime.MIMEData;
import electric.util.mime.MIMEHeaders;
import electric.util.mime.MIMEReader;
import electric.wsdl.WSDL;
import electric.xml.ParseException;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Used by SOAPToHTTP for messages with MIME attachments (SOAP with attachments): the message is
 * the first part of a multipart/related body, and each attachment a later part.
 */
public final class ClientMIME
{
	public static void populateRequest( SOAPMessage soapMessage, OutboundHTTPRequest request, WSDL wsdl, Enumeration attachments )
		throws IOException
	{
		// The message's own attachments come first, and extra ones are appended after them in
		// enumeration order.
		MIMEData[] parts = soapMessage.getAttachments();

		// A null enumeration adds nothing.
		while( attachments != null && attachments.hasMoreElements() )
			parts = (MIMEData[]) ArrayUtil.addElement( parts, attachments.nextElement() );

		MIMEHeaders rootHeaders = new MIMEHeaders();
		rootHeaders.setContentType( ClientNoAttachments.getContentType( soapMessage ) );
		// The message is serialized against the WSDL, and its bytes become the root part.
		MIMEBuilder builder = new MIMEBuilder( parts, soapMessage.getByteArray( wsdl ), rootHeaders );

		request.setContentType( builder.getContentType() );
		// The builder's length is handed over with the stream, so the request knows its size
		// before sending.
		request.setSource( new StreamSource( builder.getInputStream(), builder.getContentLength() ) );
	}

	public static SOAPMessage readResponse( InboundHTTPResponse response, SOAPOptimizations optimizations, Context context, WSDL wsdl )
		throws IOException, ParseException
	{
		MIMEData[] parts = MIMEReader.readParts( response.getInputStream(), response.getContentType(), context );
		SOAPMessage soapMessage = new SOAPMessage();
		// The first part must be the SOAP message; an empty multipart body makes parts[ 0 ] throw.
		soapMessage.setBytes( parts[ 0 ].getBytes(), optimizations, wsdl );
		// Only the parts after the message remain as attachments.
		soapMessage.setAttachments( (MIMEData[]) ArrayUtil.removeElementAt( parts, 0 ) );
		return soapMessage;
	}
}
