package electric.soap.http.reference;

import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.glue.context.ProxyContext;
import electric.glue.context.ThreadContext;
import electric.http.HTTPMessage;
import electric.http.InboundHTTPResponse;
import electric.http.OutboundHTTPRequest;
import electric.soap.ISOAPConstants;
import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.soap.references.ISOAPReference;
import electric.util.Context;
import electric.util.XURL;
import electric.util.dime.IDIMEConstants;
import electric.util.encoding.StringEncodings;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.log.Log;
import electric.wsdl.WSDL;
import electric.xml.ParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.Enumeration;

/**
 * SOAPToHTTP implements ISOAPReference for HTTP transport.  It  will send the SOAPMessage
 * to an end point via HTTP. It will choose which attachment style to use.
 */
public final class SOAPToHTTP implements ISOAPReference, IHTTPConstants, IGLUELoggingConstants, ISOAPConstants, IDIMEConstants, IGLUEContextConstants
{
	//the endpoint to send to
	private XURL endpoint;

	/**
	 * This is null when the single-argument constructor is used.
	 */
	private WSDL wsdl;

	//the maxmimum number of tries 
	private static int MAX_TRIES = 2;

	private Context proxyContext;

	public SOAPToHTTP( XURL endpoint )
	{
		this.endpoint = endpoint;
		// Without a supplied context, each instance gets its own new ProxyContext.
		proxyContext = new ProxyContext();
	}

	public SOAPToHTTP( XURL endpoint, WSDL wsdl, Context proxyContext  )
	{
		this.endpoint = endpoint;
		this.wsdl = wsdl;
		this.proxyContext = proxyContext;
	}

	/**
	 * String representation of SOAPToHTTP.
	 * @return String representation of SOAPToHTTP
	 */
	public String toString()
	{
		return "SOAPToHTTP( "+endpoint+" )";
	}

	/**
	 * Sets the maximun number of retries an invoke to a HTTP url will be
	 * attempted.
	 * @param tries the max number of retries an invoke will be retried
	 */
	public static void setMaxRetries( int tries )
	{
		// This is static, so it changes every instance. It is passed as-is to each HTTPMessage and
		// is not range-checked.
		MAX_TRIES = tries;
	}


	/**
	 * returns the maximum number of tries
	 * @return the maximum number of tries
	 */
	public static int getMaxRetries(){ return MAX_TRIES; }

	/**
	 * returns the WSDL if it was passed into the constructor
	 * @return the WDSL
	 */
	
	public WSDL getWSDL()
	{
		return wsdl;
	}

	/**
	 * returns the endpoint
	 * @return the endpoint
	 */
	public XURL getEndpoint()
	{
		return endpoint;
	}

	/**
	 * only the left most node has information about its neighbors
	 * thereforce for this node return null
	 * @return null
	 */
	public ISOAPReference next(){ return null; }


	/**
	 * don't set next just return
	 * @param node ignored
	 */
	public void setNext( ISOAPReference node ){}
	/**
	 * invokes this node with a given message
	 * @see electric.soap.references.ISOAPReference
	 * @param soapMessage the message to be processed
	 * @return the SOAPMessage
	 */
	public SOAPMessage handle( SOAPMessage soapMessage, Context context ) throws RemoteException, SecurityException
	{
		// SecurityException and RemoteException pass through unchanged. Connection and host
		// failures become their java.rmi counterparts, naming the endpoint, and
		// NoRouteToHostException is reported as UnknownHostException. Any other exception is
		// logged and rewrapped as a RemoteException that carries only its toString.
		try
		{
			//invoke and return
			return invoke( soapMessage, context );
		}
		catch( SecurityException se )
		{
			throw se;
		}
		catch( RemoteException re )
		{
			throw re;
		}
		catch( ConnectException e )
		{
			throw new java.rmi.ConnectException( "url = "+endpoint.toString() );
		}
		catch( UnknownHostException e )
		{
			throw new java.rmi.UnknownHostException( "url = "+endpoint.toString() );
		}
		catch( NoRouteToHostException e )
		{
			throw new java.rmi.UnknownHostException( "url = "+endpoint.toString() );
		}
		catch( Exception e )
		{
			if ( Log.isLogging("EXCEPTION") )
				Log.log( "EXCEPTION", e );
			throw new RemoteException( e.toString() );
		}
	}

	/**
	 * sends a given SOAPMessage to the endpoint and returns the response
	 * @param soapMessage the message to be passed to the endpoint
	 * @return the Soap message response from endpoint
	 */
	public SOAPMessage invoke( SOAPMessage soapMessage, Context context ) throws IOException, ParseException, SecurityException
	{
		// get the unreferenced attachments form the context
		Enumeration attachments = ThreadContext.removeProperties( "unreferencedAttachments" );

		// create the initial request message
		OutboundHTTPRequest request = createHTTPRequest( soapMessage );
		context.setProperty( "httpRequest", request );
	
		// specify hint for message transport
		request.setHeader( "Connection", HTTPUtil.isKeepAlive( proxyContext ) ? "Keep-Alive" : "Close" );

		// populate the request with the soap message document and attachments
		// use mime or dime depending on whats available
		populateRequest( soapMessage, request, attachments );

		// send the message to the end point and wait for the reponse
		HTTPMessage httpMessage = new HTTPMessage( request, endpoint, MAX_TRIES, proxyContext );
		// The HTTPMessage is given MAX_TRIES as read at this moment, so a concurrent setMaxRetries
		// affects only later sends.
		InboundHTTPResponse response = httpMessage.send();
		context.setProperty( "httpResponse", response );
		
		try
		{
			if ( Log.isLogging(HTTP_EVENT) )
				Log.log( HTTP_EVENT, "inbound response from "+response.getHost()+'\n'+response );
	
			//if the response is an error response load the remote exception and throw an exception
			String contentType = response.getContentType();
			// A non-OK response whose content type starts with text/xml falls through so its body
			// is parsed as a SOAP message. Any other error, including one with no content type,
			// throws with the raw body decoded as text.
			if ( !response.isOK() && (contentType==null || contentType.toLowerCase().startsWith("text/xml")==false) )
				throw new RemoteException( "HTTP error response: "+StringEncodings.fromProtocolEncoding( response.getBytes() ) );
			

			//parse and load the response based on the content type 
			SOAPMessage out = readResponse( response, contentType );
	
			//add the context all the way down 
			out.setContext( context );
	
			// The byte counts are recorded only when the response parses. If parsing throws, the
			// context never receives them.
			long bytesWritten = httpMessage.getBytesWritten();
			long bytesRead = httpMessage.getBytesRead();
	
			context.setProperty( "bytesWritten", new Long(bytesWritten) );
			context.setProperty( "bytesRead", new Long(bytesRead) );

			return out;
		}
		finally
		{
			// The response is closed on every path, including when the error check above throws.
			response.close();
		}
	}

	/**
	 * populate the request content
	 * @param soapMessage 
	 */
	private void populateRequest( SOAPMessage soapMessage, OutboundHTTPRequest request, Enumeration unreferencedAttachments ) throws IOException
	{
		// The unreferenced attachments come from the thread-context entries that invoke() removed,
		// so each is sent with this request only.
		if ( soapMessage.hasAttachments() || unreferencedAttachments.hasMoreElements() )
		{
			// if some are unreferenced ...
			if ( unreferencedAttachments.hasMoreElements() )
			{
				// ... and the atachment style is not forced to mime
				String style = ThreadContext.getStringProperty( "forceAttachmentStyle" );
				// Unreferenced attachments switch the message to DIME unless forceAttachmentStyle
				// names another style. This comparison is case-sensitive, so "DIME" leaves the
				// style unchanged.
				if ( style == null || "dime".equals( style ) )
					soapMessage.setAttachmentStyle( "dime" );
			}
			
			// This comparison ignores case, unlike the one above. Until DIME is enabled, MIME is used.
			if ( "dime".equalsIgnoreCase( soapMessage.getAttachmentStyle() ) && ClientDIME.isEnabled() )
				ClientDIME.populateRequest( soapMessage, request, wsdl, unreferencedAttachments );
			else
				ClientMIME.populateRequest( soapMessage, request, wsdl, unreferencedAttachments );
		}
		else
			ClientNoAttachments.populateRequest( soapMessage, request, wsdl, null );
	}

	/**
	 *  create a http request
	 * @param soapMessage 
	 */
	private OutboundHTTPRequest createHTTPRequest( SOAPMessage soapMessage )
	{	
		OutboundHTTPRequest httpRequest = new OutboundHTTPRequest();
		
		// set the method to POST with a target url
		httpRequest.setMethod( "POST" );
		// Only the file part of the endpoint becomes the request URI. The host goes into the Host
		// header below.
		httpRequest.setRequestURI( endpoint.getFile() );
		httpRequest.setVersion( "HTTP/1.1" );

		// set the host name
		String host = endpoint.getHost();
		int port = endpoint.getPort();
		// The port is always appended, e.g. host "h" with port 80 gives "h:80".
		StringBuffer buffer = new StringBuffer().append( host );
		buffer.append( ":" ).append( port );
		
		httpRequest.setHeader( "Host", buffer.toString() );

		
		// specify hint for message transport
		httpRequest.setHeader( "Connection", HTTPUtil.isKeepAlive( proxyContext ) ? "Keep-Alive" : "Close" );

		//specify whether the SOAP message is optimized
		if ( soapMessage.getOptimizations().hasOptimizations() )
			httpRequest.setHeader( "GLUEOptimized", soapMessage.getOptimizations().getDescription() );
		else
			httpRequest.setHeader( "User-Agent", SERVER_TYPE );

		// set the initial headers
		if ( soapMessage.getMIMEHeaders() != null )
			httpRequest.getHeaders().addHeaders( soapMessage.getMIMEHeaders() );
	
		return httpRequest;
	}

	/**
	 * read and return an inbound response with the following content types
	 * <ul>
	 * <li>MIME_CONTENT
	 * <li>XML_CONTENT
	 * <li>DIME_CONTENT
	 * </ul>
	 * @param contentType the type of content based on the content-type 
	 */
	private SOAPMessage readResponse( InboundHTTPResponse response, String contentType ) throws IOException, ParseException
	{
		// Optimizations are taken from the response's GLUEOptimized header, which may be absent.
		SOAPOptimizations optimizations = SOAPOptimizations.getSOAPOptimizations( response.getHeader( "GLUEOptimized" ) );
		// MIME is checked before DIME. Any content type matching neither is read as plain XML.
		if ( HTTPUtil.isMIMEMultipart( contentType ) )
			return ClientMIME.readResponse( response, optimizations, proxyContext, wsdl );
		if ( HTTPUtil.isDIMEMultipart( contentType ) )
			return ClientDIME.readResponse( response, optimizations, proxyContext, wsdl );

		//must be XML_CONTENT
		return ClientNoAttachments.readResponse( response, optimizations, wsdl );
	}
}
