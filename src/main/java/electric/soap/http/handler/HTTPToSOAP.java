/*
 * Answers SOAP POSTs on a ServletServer. Requests that are not a POST with an XML, SOAP or
 * multipart content type return false, so another handler can take them. service looks up the
 * service in the Registry under the server root spliced with the path info. It reads the request
 * as DIME, MIME or plain bytes, with optimizations from the GLUEOptimized header, and passes it
 * through a new handler chain. Any throwable on the way becomes a fault message, so writeResponse
 * always runs with a result. It answers in a matching form, with status 500 for a fault.
 */
package electric.soap.http.handler;

import electric.glue.IGLUELoggingConstants;
import electric.registry.Registry;
import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.service.IService;
import electric.servlet.util.HTTPServletUtil;
import electric.soap.SOAPException;
import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.soap.handlers.SOAPHandlerFactories;
import electric.soap.http.reference.ClientNoAttachments;
import electric.util.Context;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.io.Streams;
import electric.util.log.Log;
import electric.util.string.Strings;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The SOAP endpoint of a ServletServer: a POST of a SOAP message to <server>/<path> is handled by
 * the service published at <root>/<path>. The message may come plain, with MIME attachments or
 * as DIME; the response is sent the same way, with status 500 for a fault.
 */
public final class HTTPToSOAP implements IServletHandler, IHTTPConstants, IGLUELoggingConstants
{
	/**
	 * registers this handler with the servlet servers
	 */
	public static void startup()
	{
		// Registers the class with ServletServer rather than an instance.
		ServletServer.addHandlerType( HTTPToSOAP.class );
	}

	public void init( ServletServer server )
	{
	}

	public boolean service( ServletServer server, HttpServletRequest request, HttpServletResponse response )
		throws IOException
	{
		String contentType = request.getContentType();

		// The content type is lower-cased and matched by prefix, so "application/soap+xml;
		// charset=utf-8" passes. A GET, or a request without a content type, returns false without
		// touching the response.
		if( !POST.equals( request.getMethod() ) || contentType == null
			|| !(contentType.toLowerCase().startsWith( TEXT_XML ) || contentType.toLowerCase().startsWith( "application/soap+xml" ) || HTTPUtil.isMultipart( contentType )) )
			return false;

		String info = request.getPathInfo();
		// Null path info is spliced as an empty string.
		String path = Strings.splice( server.getRoot(), info == null ? "" : info );
		SOAPOptimizations optimizations = SOAPOptimizations.getSOAPOptimizations( request.getHeader( "GLUEOptimized" ) );
		SOAPMessage result;

		try
		{
			Object service = Registry.get( path );

			if( !(service instanceof IService) )
				throw new SOAPException( "no service found at " + path, "Client" );

			SOAPMessage message;

			// DIME is tested before MIME, so a content type that matches both is read as DIME.
			if( HTTPUtil.isDIMEMultipart( contentType ) )
				message = ServerDIME.readRequest( request, optimizations, Context.thread(), null, null );
			else if( HTTPUtil.isMIMEMultipart( contentType ) )
				message = ServerMIME.readRequest( request, optimizations, Context.thread() );
			else
			{
				message = new SOAPMessage();
				message.setBytes( Streams.readFully( request.getInputStream() ), optimizations, null );
			}

			// Each call gets a new context carrying the URL the request came to; the DIME and MIME
			// readers above are given the thread's context instead.
			Context context = new Context();
			context.setProperty( "endpoint", new XURL( request.getRequestURL().toString() ) );
			// A new chain is built for every request, so factories added or removed apply from the
			// next request on.
			result = SOAPHandlerFactories.getSOAPHandlerChain( (IService) service ).handle( message, context );
		}
		catch( Throwable throwable )
		{
			if( Log.isLogging( EXCEPTION_EVENT ) )
				Log.log( EXCEPTION_EVENT, throwable );

			// A SOAPException keeps its own code, such as Client. Anything else becomes a Server
			// fault whose string names the throwable, for example "dispatch error:
			// java.lang.NullPointerException".
			result = new SOAPMessage( throwable instanceof SOAPException ? throwable : new SOAPException( "dispatch error: " + throwable, "Server" ) );
		}
		finally
		{
			// the attachments of a DIME request are only for the call just made
			Context.thread().removeProperties( "unreferencedAttachments" );
		}

		// The response is written outside the try, so an IOException while writing reaches the
		// caller instead of becoming a fault.
		writeResponse( result, request, response );
		return true;
	}

	private static void writeResponse( SOAPMessage result, HttpServletRequest request, HttpServletResponse response )
		throws IOException
	{
		// The status is set before any header or body: 500 for any fault and 200 otherwise.
		response.setStatus( result.isException() ? HttpServletResponse.SC_INTERNAL_SERVER_ERROR : HttpServletResponse.SC_OK );

		// The optimizations of the result are echoed in the GLUEOptimized header whenever it has
		// any.
		if( result.getOptimizations().hasOptimizations() )
			response.setHeader( "GLUEOptimized", result.getOptimizations().getDescription() );

		// A DIME answer is used only for a DIME request, and only when there is something to
		// attach: attachments or responseUnreferencedAttachments properties on the thread context.
		// Otherwise attachments go out as MIME, and a message without any goes as a plain body.
		if( HTTPUtil.isDIMEMultipart( request.getContentType() ) && (result.hasAttachments() || Context.thread().getProperties( "responseUnreferencedAttachments" ).hasMoreElements()) )
			ServerDIME.writeResponse( result, request, response, null );
		else if( result.hasAttachments() )
			ServerMIME.writeResponse( result, request, response );
		else
		{
			response.setContentType( ClientNoAttachments.getContentType( result ) );
			// writeContent sets Content-Length from the bytes and would leave the body out for
			// HEAD.
			HTTPServletUtil.writeContent( request, response, result.getByteArray().getBytes() );
		}
	}
}
