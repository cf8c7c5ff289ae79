/*
 * Sends a request on to the servlet held by a MappedServlet, either as a forward or as an include.
 * A forward needs an uncommitted response, which it resets, services and then flushes. An include
 * leaves the caller's response in place and passes a DispatcherResponse wrapper. In both cases
 * prepareRequest wraps the request with the context path, servlet path, path info and query string
 * that the target should see. A named dispatcher keeps the caller's servlet path and path info.
 * checkException rethrows failures under the declared exception types.
 */
package electric.servlet.dispatcher;

import electric.servlet.MappedServlet;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Implementation of the RequestDispatcher object provided through a 
 *  ServletContext object.
 *  <p>
 *  A RequestDispatcher object has two purposes:
 *  <ul>
 *  <li>
 *     <b>Request forwarding</b> - a request from a client is forwarded to a servlet or
 *     HTML page.
 *  <li>
 *     <b>Request including</b> - the content of a servlet or HTML page is
 *     included in the response back to the client.
 *  </ul>
 */


public class ServletRequestDispatcher implements RequestDispatcher
{
    /**
     * Target of the dispatch. Its config performs the servicing, and its servletPath and pathInfo
     * feed the wrapped request unless the dispatcher is named.
     */
    private MappedServlet mappedServlet;
    private String queryString;
    /**
     * When true, the wrapped request keeps the original request's servlet path and path info
     * instead of the mapped ones.
     */
    private boolean isNamedDispatcher;
    
    public ServletRequestDispatcher( MappedServlet mappedServlet, String queryString )
    {
        this( mappedServlet, queryString, false );
    }

    public ServletRequestDispatcher( MappedServlet mappedServlet, String queryString, boolean isNamedDispatcher )
    {
        this.mappedServlet = mappedServlet;
        this.queryString   = queryString;       
        this.isNamedDispatcher = isNamedDispatcher;
    }

    public void forward( ServletRequest servletRequest, ServletResponse response ) throws ServletException, IOException
    {        
        // This check runs before anything is changed, so an already committed response is left as
        // it was.
        if( response.isCommitted() )
            throw new IllegalStateException( "cannot forward, the response has already been committed");
                    
        // Discards headers and buffered output the caller already produced, so only the target's
        // output is sent.
        response.reset(); //clear the response before forwarding.
        
        try
        {
            HttpServletRequest dispatcherRequest = prepareRequest( (HttpServletRequest)servletRequest, false );
            mappedServlet.config.service( dispatcherRequest, response );
        }
        catch( Exception exception )
        {
            checkException( exception );
        }
        
        //commit the response on forward
        response.flushBuffer();                
    }
    

    public void include( ServletRequest servletRequest, ServletResponse response ) throws ServletException, IOException
    {      
        try
        {
            // The target writes through the wrapper, and the caller's response is neither reset
            // nor flushed, so the included output follows whatever the caller already wrote.
            DispatcherResponse dispatcherResponse = new DispatcherResponse( (HttpServletResponse)response );
            HttpServletRequest dispatcherRequest  = prepareRequest( (HttpServletRequest)servletRequest, true );

            mappedServlet.config.service( dispatcherRequest, dispatcherResponse );
        }
        catch( Exception exception )
        {
            checkException( exception );
        }        
    }
    

    protected HttpServletRequest prepareRequest( HttpServletRequest servletRequest, boolean setIncludeAttributes )
    {        
        //set the servlet path and path info
        
        String servletPath = null;
        String pathInfo    = null;
        
        if( !isNamedDispatcher )
        {
            servletPath = mappedServlet.servletPath;
            pathInfo    = mappedServlet.pathInfo;
        }
        else
        {
            servletPath = servletRequest.getServletPath();
            pathInfo    = servletRequest.getPathInfo();
        }        
        
        String path = mappedServlet.config.getContext().getPath();

        // A forward gets a DispatcherRequest and an include gets an IncludeDispatcherRequest. Both
        // receive the same paths and query string.
        if( !setIncludeAttributes )
            return new DispatcherRequest( servletRequest, path, servletPath, pathInfo, queryString );
        else
            return new IncludeDispatcherRequest( servletRequest, path, servletPath, pathInfo, queryString );
    }
    

    
    
    /**
     * RuntimeException, ServletException and IOException are rethrown unchanged. Any other
     * exception is wrapped in a ServletException that keeps it as the cause, so both dispatch
     * methods only throw their declared types.
     */
    private void checkException( Exception exception ) throws ServletException, IOException
    {
        if( exception instanceof RuntimeException )
            throw (RuntimeException)exception;
        else if( exception instanceof ServletException )
            throw (ServletException)exception;
        else if( exception instanceof IOException )
            throw (IOException)exception;
        else
            throw new ServletException( exception.toString(), exception );
    }    
}
