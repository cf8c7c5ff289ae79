package electric.soap.http.reference;

import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.http.InboundHTTPResponse;
import electric.http.OutboundHTTPRequest;
import electric.soap.ISOAPConstants;
import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.util.Context;
import electric.util.array.ArrayUtil;
import electric.util.array.ByteArray;
import electric.util.dime.DIMEBuilder;
import electric.util.dime.DIMEReader;
import electric.util.dime.IDIMEConstants;
import electric.util.http.IHTTPConstants;
import electric.util.license.Enabler;
import electric.util.log.Log;
import electric.util.mime.MIMEData;
import electric.util.mime.MemoryDataHandler;
import electric.wsdl.WSDL;
import electric.xml.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 *  This class is used by {@link electric.soap.http.reference.SOAPToHTTP}
 *  to populate http requests, and read http responses for messages that
 *  include DIME attachments.
 * 
 * <p>
 * <b>Note:</b> DIME must be enabled via {@link #enable} before it can be used.
 */
public class ClientDIME implements IGLUEContextConstants, IDIMEConstants, IHTTPConstants, ISOAPConstants, IGLUELoggingConstants
{
	/**
	 * These static flags are separate from ServerDIME's, so client and server DIME are enabled and
	 * disabled independently.
	 */
	private static boolean enabled = false;
	private static boolean allowEnable = true;

	/**
	 * Populate the request adding the message bytes and attachments.
	 * 
	 * @param soapMessage the SOAPMessage
	 * @param req the request
	 * @param specifiedAttachments the attachments
	 * 
	 * @exception IOException
	 */
	
	public static void populateRequest(SOAPMessage soapMessage, OutboundHTTPRequest req, WSDL wsdl, Enumeration specifiedAttachments ) throws IOException
	{
		// While disabled, this returns without setting any source or content type on the request.
		if (!isEnabled())
			return;
			
		// get any attached attachments set by the user
		MIMEData[] attachments = soapMessage.getAttachments();
		if ( attachments == null )
			attachments = new MIMEData[0];

		// add specified attachments
		while ( specifiedAttachments != null && specifiedAttachments.hasMoreElements() )
		{
			MIMEData mimeData = (MIMEData)specifiedAttachments.nextElement();
			// Attachments set on the message come first, followed by the specified ones in
			// enumeration order. A null enumeration adds nothing.
			attachments = (MIMEData[])ArrayUtil.addElement( attachments, mimeData );
		}

		// get the soap message document bytes
		ByteArray soapMessageBytes = soapMessage.getByteArray( wsdl );

		// create a mimedata for the document bytes
		MIMEData rootData = new MIMEData( soapMessageBytes.getBytes() );
		// These are the same root type and typeFormat that ServerDIME.writeResponse uses.
		rootData.setContentType( "http://schemas.xmlsoap.org/soap/envelope/" );
		rootData.headers.setIntHeader( "typeFormat", 2 );

		// create a builder out of the root data and attachments
		DIMEBuilder dimeBuilder = new DIMEBuilder( rootData, attachments );

		// set the content into the request
		req.setSource( dimeBuilder.getSource() );
		
		// set the DIME content type
		req.setContentType( "application/dime" );
	}

	/**
	 * Read a response using DIME attachments.
	 * 
	 * @param response the reponse
	 * 
	 * @return the soap message
	 *
	 * @exception IOException
	 * @exception ParseException
	 */
	
	public static SOAPMessage readResponse( InboundHTTPResponse response, SOAPOptimizations optimizations, Context context, WSDL wsdl ) throws IOException, ParseException
	{
		SOAPMessage soapMessage = new SOAPMessage();
		InputStream is = response.getInputStream();

		// create a response reader
		DIMEReader dimeReader = new DIMEReader( is, context );

		// the first dime element holds the soap document
		MIMEData rootData = dimeReader.read(new MemoryDataHandler());

		// get the byte array form the root mime
		byte[] docBytes = rootData.getBytes();
		soapMessage.setBytes( docBytes, optimizations, wsdl );

		// retrieve all remaining dime elements and add as attachments
		MIMEData[] unreferenced = new MIMEData[0];
		while ( dimeReader.hasMoreElements() )
			unreferenced = (MIMEData[])ArrayUtil.addElement( unreferenced, dimeReader.read() );

		soapMessage.setAttachments( unreferenced );

		// place response unreferenced attachments into the context
		Context threadContext = Context.thread();
		// Earlier entries are cleared first, so the key holds only this response's attachments.
		// ServerDIME.writeResponse appends whatever is under this key on its thread to its own
		// response, then removes it.
		threadContext.removeProperties( "responseUnreferencedAttachments" );
		for ( int i=0 ; i<unreferenced.length ; i++ )
			threadContext.addProperty( "responseUnreferencedAttachments", unreferenced[i] );

		return soapMessage;
	}
	
	/**
	 * Enables DIME over HTTP.
	 * 
	 * @throws IllegalStateException if DIME has been disabled
	 */
	public static void enable()
	{
		if ( enabled == true )
			return;
		
		if ( allowEnable == false )
			throw new IllegalStateException( "DIME cannot be enabled once it is disabled" );
			
		// DIME stays disabled if Enabler.enable() returns false.
		enabled = Enabler.enable();
	}

	/**
	 * returns true if DIME is enabled
	 * @return true if DIME is enabled
	 */
	public final static boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Disable DIME. Once disabled DIME can not be enabled.
	 */
	public static void disable()
	{
		// Disabling is permanent: any later enable() call throws IllegalStateException.
		enabled = false;
		allowEnable = false;
		Log.log( WARNING_EVENT, "DIME disabled" );
	}

}
