/*
 * Serves plain HTTP GET and POST calls to registered services. The request path is split at its
 * last slash into a registry path and an operation name, and the registry entry there must be an
 * IService. Its reference is then invoked with string arguments taken from the form-encoded POST
 * body or the query string. The return value, or any thrown error other than a redirect, is
 * converted to bytes in the protocol encoding and sent as a text/plain response with status 200.
 * startup registers the class with ServletServer and adds an HTTPWSDLFactory under the name
 * "getpost".
 */
package electric.getpost;

import electric.getpost.wsdl.HTTPWSDLFactory;
import electric.proxy.IReference;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.service.IService;
import electric.servlet.util.HTTPServletUtil;
import electric.util.Context;
import electric.util.Value;
import electric.util.array.ArrayUtil;
import electric.util.encoding.StringEncodings;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.http.RedirectException;
import electric.util.io.Streams;
import electric.util.string.Strings;
import electric.wsdl.IWSDLConstants;
import electric.wsdl.WSDLFactories;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * handles a normal HTTP GET or POST request
 */

public final class GetPostHandler implements IServletHandler, IHTTPConstants, IWSDLConstants
{
    /**
     * Shared empty argument array used for calls that carry no parameters.
     */
    private static final String[] NO_ARGS = new String[0];    
    /**
     * Built once when the class loads, so the charset is whatever protocol encoding is in effect
     * at that moment.
     */
    private static final String RETURN_CONTENT_TYPE = "text/plain;charset="+StringEncodings.getProtocolEncoding();

    /**
     * Cache of this class, filled the first time startup runs.
     */
    static Class handlerClass;

    
    public static void startup()
    {
        // The assignment inside the conditional both stores and yields the looked-up class, so
        // later calls reuse the cached value.
        ServletServer.addHandlerType( handlerClass == null ? handlerClass = classForName( "electric.getpost.GetPostHandler") : handlerClass );
        WSDLFactories.addFactory( "getpost", new HTTPWSDLFactory() );
    }

    
    /** init this handler */
    public void init( ServletServer server )
    {
    }
      
    
    /** 
     * service this request
     */
    public boolean service( ServletServer server, HttpServletRequest request, HttpServletResponse response )
        throws IOException
    {
        String info = request.getPathInfo();

        // A missing path info is treated as empty, so the spliced path is then just the server
        // root.
        String path = Strings.splice( server.getRoot(), info == null ? "" : info );

        // A path of zero or one character, such as "/", cannot hold both a service and an
        // operation, so false is returned without writing anything.
        if ( path.length() <= 1 )
        {
        	return false;
        }
        
        int index = path.lastIndexOf( '/' );
        if ( index == -1 )
        {
        	return false;
        }        
        
        // For the path "/urn:echo/echoString", method is "echoString" and regPath is "/urn:echo".
        String method = path.substring( index+1 );
        String regPath = path.substring( 0, index );
        
        Object result = null;
        Object service = null;
        
        try
        {
        	service = Registry.get( regPath );
        }
        catch ( RegistryException ex )
        {
        	// A lookup failure is handled like an unknown path: nothing is written and false is
        	// returned.
        	return false;
        }
        
        if ( !(service instanceof IService) )
        {
        	return false;
        }
        
        try
        {
        	result = invoke( ((IService)service).getReference(), method, request ).getObject();
        }
        catch ( RedirectException ex )
        {
        	// Redirects propagate to the caller instead of being written out as a result.
        	throw ex;
        }        
        catch ( Throwable ex )
        {
        	// Any other failure becomes the result, so the error is sent back in the body with
        	// status 200, like a normal return value.
        	result = ex;
        }
        
        byte[] body = ArrayUtil.toBytes( result, StringEncodings.getProtocolEncoding() );
        
        response.setContentType( RETURN_CONTENT_TYPE );
        response.setStatus( SC_OK );
        response.setHeader( "Server", SERVER_TYPE );
        
		HTTPServletUtil.writeContent( request, response, body );
		
		return true;
    }
        
    
    /**
     * invokes the operation for this reference
     */
    private Value invoke( IReference ref, String operation, HttpServletRequest servletRequest )
        throws Throwable
    {
    	byte[] body = null;
    	int len = (servletRequest).getContentLength();
    	
    	// getContentLength returns -1 when the length is unknown. In that case no body is read,
    	// and only the query string can supply arguments.
    	if ( len != -1 )
    	{
    		body = readBody( (servletRequest).getInputStream(), len );
    	}
    	    	
    	String query = servletRequest.getQueryString();    	
    	String[][] params = null;
    	String[]   strings = null;
    	
    	// A POST body takes priority over the query string. A request with neither is invoked with
    	// no arguments.
    	if ( servletRequest.getMethod().equalsIgnoreCase( "POST" )  &&  body != null )
    	{
        	params = HTTPUtil.getParametersAsArray(  StringEncodings.fromProtocolEncoding( body ) );
    	}
    	else if ( query != null  )
    	{
    		params = HTTPUtil.getParametersAsArray( query );
    	}
    	else
    	{
    		return ref.invoke( operation, NO_ARGS, new Context() );
    	}
    	
		strings = new String[ params.length ];
		
		// Only each pair's value is passed on. Names are dropped and order is kept, so arguments
		// bind by position.
		for ( int i=0; i < strings.length; i++ )
		{
			strings[i] = params[i][1];
		}
    	
		//handle single string parameter
		if ( strings.length == 1  &&  body != null  &&  params[0][0].length() == body.length )
		{
			strings[0] = params[0][0];
		}
    	
    	return ref.invoke( operation, strings, new Context() );
    }
    
    
    /**
     * reads the given number of bytes from the stream, growing the buffer as data arrives
     */
    private static byte[] readBody( InputStream in, int length )
        throws IOException
    {
    	// Initial capacity is capped at 8192, so a large declared length does not allocate
    	// everything up front; a negative length gives capacity 0 and reads nothing.
    	ByteArrayOutputStream out = new ByteArrayOutputStream( Math.min( Math.max( length, 0 ), 8192 ) );
    	byte[] buffer = new byte[ 8192 ];
    	int remaining = length;
    	
    	while ( remaining > 0 )
    	{
    		int count = in.read( buffer, 0, Math.min( buffer.length, remaining ) );
    		// A stream that ends before the declared length is an error rather than a short body.
    		if ( count == -1 )
    		{
    			throw new EOFException( "unexpected end of request body" );
    		}
    		
    		out.write( buffer, 0, count );
    		remaining -= count;
    	}
    	
    	return out.toByteArray();
    }
    


    
    //returns the class given its name
    static Class classForName( String name )
    {
    	try
    	{
    		return Class.forName( name );
    	}
        catch ( ClassNotFoundException ex )
        {
        	// Converts the checked exception into an unchecked error, so callers such as startup
        	// need no throws clause.
        	throw new NoClassDefFoundError( ex.getMessage() );
        }                
    }
}
