/*
 * Serves the WSDL of registered services over HTTP. service checks the request, looks the service
 * up in the registry under the server root, builds a document from its WSDL and rewrites relative
 * port addresses before writing it out. false means this handler did not answer the request; true
 * means a response was produced, either the WSDL or an error.
 */
package electric.wsdl.handler;

import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.service.IService;
import electric.servlet.util.HTTPServletUtil;
import electric.util.http.IHTTPConstants;
import electric.util.string.Strings;
import electric.wsdl.WSDL;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a GET of <server>/<path>.wsdl with the WSDL of the service published at
 * <root>/<path>. Port addresses that are only paths become the url of the service at this
 * server.
 */
public final class WSDLHandler implements IServletHandler, IHTTPConstants
{
	private static final String WSDL_SUFFIX = ".wsdl";

	/**
	 * registers this handler with the servlet servers
	 */
	public static void startup()
	{
		ServletServer.addHandlerType( WSDLHandler.class );
	}

	public void init( ServletServer server )
	{
	}

	public boolean service( ServletServer server, HttpServletRequest request, HttpServletResponse response )
		throws IOException
	{
		String info = request.getPathInfo();

		// Only GET is handled, and the suffix test ignores case, so /calc.WSDL matches too.
		if( !GET.equals( request.getMethod() ) || info == null || !info.toLowerCase().endsWith( WSDL_SUFFIX ) )
			return false;

		Object service;

		try
		{
			// The suffix is cut off by length, so /calc.wsdl looks up the root spliced with /calc.
			// An unknown path is not an error here, just not handled.
			service = Registry.get( Strings.splice( server.getRoot(), info.substring( 0, info.length() - WSDL_SUFFIX.length() ) ) );
		}
		catch( RegistryException e )
		{
			return false;
		}

		if( !(service instanceof IService) )
			return false;

		WSDL wsdl = ((IService) service).getWSDL();
		Document document;

		try
		{
			// Any failure while building the document becomes a 500 response whose message
			// includes the exception text.
			document = new Document( wsdl.getDocument() );
		}
		catch( Exception e )
		{
			response.sendError( HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "could not describe " + info + ": " + e );
			return true;
		}

		String url = request.getRequestURL().toString();
		setEndpoints( document.getRoot(), url.substring( 0, url.length() - WSDL_SUFFIX.length() ) );

		// The content type carries the document's own encoding, so the bytes and the declared
		// charset agree.
		response.setContentType( TEXT_XML + "; " + CHARSET + document.getEncoding() );
		HTTPServletUtil.writeContent( request, response, document.getByteArray().getBytes() );
		return true;
	}

	/**
	 * Sets the port addresses of the WSDL that are only paths to the endpoint.
	 */
	public static void setEndpoints( Element definitions, String endpoint )
	{
		for( Elements services = definitions.getElements( "service" ); services.hasMoreElements(); )
			for( Elements ports = services.next().getElements( "port" ); ports.hasMoreElements(); )
				for( Elements addresses = ports.next().getElements(); addresses.hasMoreElements(); )
				{
					Element address = addresses.next();
					String location = address.getAttributeValue( "location" );

					// Any location without a scheme separator is replaced, while absolute URLs are
					// kept as published.
					if( location != null && location.indexOf( "://" ) == -1 )
						address.setAttribute( "location", endpoint );
				}
	}
}
