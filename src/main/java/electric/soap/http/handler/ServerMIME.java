/*
 * Server-side handling of multipart SOAP over HTTP: readRequest splits the request body into MIME
 * parts, parses the first as the SOAP message and keeps the rest as its attachments, and
 * writeResponse packs a response message and its attachments back into one multipart body. The
 * methods are static and share no state.
 */
package electric.soap.http.handler;

import electric.servlet.util.HTTPServletUtil;
import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.soap.http.reference.ClientNoAttachments;
import electric.util.Context;
import electric.util.array.ArrayUtil;
import electric.util.mime.MIMEBuilder;
import electric.util.mime.MIMEData;
import electric.util.mime.MIMEHeaders;
import electric.util.mime.MIMEReader;
import electric.xml.ParseException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Used by HTTPToSOAP for messages with MIME attachments: the message is the first part of the
 * multipart/related body, each attachment a later part.
 */
public final class ServerMIME
{
	public static SOAPMessage readRequest( HttpServletRequest request, SOAPOptimizations optimizations, Context context )
		throws IOException, ParseException
	{
		// Part order carries meaning: index 0 must be the SOAP message, and a body with no parts
		// makes parts[ 0 ] throw ArrayIndexOutOfBoundsException.
		MIMEData[] parts = MIMEReader.readParts( request.getInputStream(), request.getContentType(), context );
		SOAPMessage soapMessage = new SOAPMessage();
		// No WSDL is passed on the server side, unlike ClientMIME.readResponse.
		soapMessage.setBytes( parts[ 0 ].getBytes(), optimizations, null );
		// Dropping index 0 leaves only the attachments, so a body of three parts gives a message
		// with two attachments.
		soapMessage.setAttachments( (MIMEData[]) ArrayUtil.removeElementAt( parts, 0 ) );
		return soapMessage;
	}

	public static void writeResponse( SOAPMessage soapMessage, HttpServletRequest request, HttpServletResponse response )
		throws IOException
	{
		MIMEHeaders rootHeaders = new MIMEHeaders();
		// The root part gets the same text/xml content type a plain XML body would get.
		rootHeaders.setContentType( ClientNoAttachments.getContentType( soapMessage ) );
		MIMEBuilder builder = new MIMEBuilder( soapMessage.getAttachments(), soapMessage.getByteArray(), rootHeaders );

		// The builder's multipart content type replaces text/xml for the whole response, and must
		// be set before the content is written.
		response.setContentType( builder.getContentType() );
		HTTPServletUtil.writeContent( request, response, builder.getInputStream(), builder.getContentLength() );
	}
}
