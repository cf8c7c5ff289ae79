/*
 * Runs the matched filters one after another and then the servlet. Each doFilter call moves index
 * forward and passes this chain to the current filter, so a filter that calls chain.doFilter
 * starts the next step. index is mutable per-instance state, so one chain serves one pass through
 * the filters.
 */
package electric.servlet.filters;

import electric.servlet.Config;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 *	Implementation of the FilterChain
 */
public class ServletFilterChain implements FilterChain
{
    protected Config servlet;

    protected Vector filters;

    protected int index;

    /**
     *  construct a filter chain for the specified servlet
     */
    public ServletFilterChain( Config servlet, Vector filters )
    {
        this.servlet = servlet;
        this.filters = filters;
        this.index   = 0;
    }

    public void doFilter( ServletRequest request, ServletResponse response ) throws IOException, ServletException
    {
        // Once every filter has been used, the servlet handles the request. A filter that never
        // calls doFilter keeps the servlet from running.
        if( index == filters.size() )
        {
            servlet.service( request, response );
            return;
        }

        // index is increased before the filter runs, so its nested doFilter call reaches the next
        // filter. A null filter means loading failed, and that is reported as a ServletException.
        Filter filter = ((ServletFilterMapping)filters.elementAt( index++ )).config.getFilter();
        if( filter != null )
        {
            //perform the doFilter operation
            filter.doFilter( request, response, this );
        }
        else
        {
            throw new ServletException( "filter could not be loaded" );
        }
    }
}
