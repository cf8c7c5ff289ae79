package electric.soap.http.handler;

import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.servlet.util.HTTPServletUtil;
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
import java.util.Vector;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is used by {@link electric.soap.http.handler.ServerSOAPHTTP}
 * to process incoming messages that have DIME attachments.
 * This class will set the attachments directly into the SOAPMessage and
 * add them as unreferenced attachments into the thread context.
 * <p>
 * <b>Note:</b> DIME must be enabled via {@link #enable} before it can be used.
 * 
 */
public class ServerDIME implements IGLUEContextConstants, IHTTPConstants, IDIMEConstants, IGLUELoggingConstants
{
	/**
	 * Both flags are static, so they are shared by every caller of this class and are independent
	 * of ClientDIME's flags. Once allowEnable is false it is never set back to true.
	 */
	private static boolean enabled = false;
	private static boolean allowEnable = true;

	/**
	 * Read a SOAPMessage from the HTTP request.
	 * 
	 * @param request the HTTP request
	 * 
	 * @return the soap message
	 * 
	 * @exception IOException
	 * @exception ParseException
	 */
	
	public static SOAPMessage readRequest( HttpServletRequest request, SOAPOptimizations optimizations, Context context, WSDL wsdl, Vector headers ) throws IOException, ParseException
	{
		SOAPMessage soapMessage = new SOAPMessage();
		ServletInputStream is = request.getInputStream();

		// create a reader
		DIMEReader dimeReader = new DIMEReader( is, context );

		// the first dime element holds the soap document
		MIMEData mimeData = dimeReader.read(new MemoryDataHandler());

		// The first record is read through a MemoryDataHandler, so the whole SOAP document is held
		// in memory. It is parsed before any later record is read because the records arrive in
		// stream order.
		byte[] docBytes = mimeData.getBytes();
		soapMessage.setBytes( docBytes, optimizations, wsdl );

		// retrieve all remaining dime elements and add as attachments
		MIMEData[] unreferenced = new MIMEData[0];
		// Every record after the first becomes an attachment, in arrival order. None of them is
		// matched against references in the envelope.
		while ( dimeReader.hasMoreElements() )
			unreferenced = (MIMEData[])ArrayUtil.addElement( unreferenced, dimeReader.read() );

		soapMessage.setAttachments( unreferenced );

		// add unreferenced into the thread context
		Context threadContext = Context.thread();
		// Each attachment is also added under "unreferencedAttachments" in the thread context.
		// addProperty adds values to those already there rather than replacing them.
		for ( int i=0 ; i<unreferenced.length ; i++ )
			threadContext.addProperty( "unreferencedAttachments", unreferenced[i] );

		return soapMessage;
	}

	/**
	 * Write a SOAPMessage to the HTTPResponse.
	 * 
	 * @param soapMessage
	 * @param request
	 * @param response
	 * 
	 * @exception IOException
	 */
	
	public static void writeResponse( SOAPMessage soapMessage, HttpServletRequest request, HttpServletResponse response, WSDL wsdl ) throws IOException
	{
		// get the attachments if present
		MIMEData[] mimeData = soapMessage.getAttachments();
		// A null attachment list becomes an empty array, so the thread-context attachments below
		// can always be appended to it.
		if ( mimeData == null )
			mimeData = new MIMEData[0];

		Context context = Context.thread();

		// add unreferenced attchments
		Enumeration en = context.getProperties( "responseUnreferencedAttachments" );
		while ( en.hasMoreElements() )
		{
			MIMEData attachment = (MIMEData)en.nextElement();
			mimeData = (MIMEData[])ArrayUtil.addElement( mimeData, attachment );
		}
		
		// Removing the entries after they are collected means they are sent once and not again
		// with a later response on this thread.
		context.removeProperties( "responseUnreferencedAttachments" );

		// create a mimedata for the soap message
		ByteArray byteArray = soapMessage.getByteArray( wsdl );
		
		MIMEData parent = new MIMEData( byteArray.bytes );
		// The root record is typed by the SOAP envelope namespace URI. ClientDIME sets the same
		// type and typeFormat, so both directions build the root record alike.
		parent.setContentType( "http://schemas.xmlsoap.org/soap/envelope/" );
		parent.headers.setIntHeader( "typeFormat", 2 );

		// create a dime builder
		DIMEBuilder builder = new DIMEBuilder( parent, mimeData );

		response.setContentType( "application/dime" );

		InputStream instream = builder.getInputStream();

		// The length comes from the builder before writing, so the response can state its size up
		// front.
		long length = builder.getContentLength();
		try
		{
			HTTPServletUtil.writeContent( request, response, instream, (int)length );
		}
		finally
		{
			// The stream is closed even if writing fails.
			instream.close();
		}
	}

	/**
	 * Enables DIME over HTTP.
	 * @throws IllegalStateException if DIME has been disabled
	 */
	public static void enable()
	{
		// Repeated calls are no-ops once enabled.
		if ( enabled == true )
			return;
		
		if ( allowEnable == false )
			throw new IllegalStateException( "DIME cannot be enabled once it is disabled" );
			
		// DIME is only enabled if Enabler.enable() returns true. A false result leaves it
		// disabled, and a later call tries again.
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
	 * Disable DIME. Once you disable DIME you can not enable it.
	 */
	public static void disable()
	{
		enabled = false;
		allowEnable = false;
		Log.log( WARNING_EVENT, "DIME disabled" );
	}
}
