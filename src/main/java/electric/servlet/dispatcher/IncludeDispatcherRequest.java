/*
 * Serves an included servlet by turning DispatcherRequest's path handling around. The path and
 * query getters return the wrapped request's own values, and the target paths given to the
 * constructor are reachable only as javax.servlet.include.* attributes. Parameters still come from
 * DispatcherRequest's merged table, target values first.
 */
package electric.servlet.dispatcher;

import javax.servlet.http.HttpServletRequest;

/**
 * The request an included servlet sees: the original paths, with the paths of the target in the
 * javax.servlet.include.* attributes.
 */
public class IncludeDispatcherRequest extends DispatcherRequest
{
	private static final String PREFIX = "javax.servlet.include.";

	public IncludeDispatcherRequest( HttpServletRequest request, String contextPath, String servletPath, String pathInfo, String queryString )
	{
		super( request, contextPath, servletPath, pathInfo, queryString );
	}

	private HttpServletRequest original()
	{
		// getRequest gives the request that was wrapped in the constructor, that is, the including
		// request.
		return (HttpServletRequest) getRequest();
	}

	public Object getAttribute( String name )
	{
		// Because this class overrides the path getters, the super calls here reach
		// DispatcherRequest's target values. For example, javax.servlet.include.servlet_path gives
		// the servletPath passed to the constructor.
		if( name.equals( PREFIX + "request_uri" ) )
			return super.getRequestURI();
		else if( name.equals( PREFIX + "context_path" ) )
			return super.getContextPath();
		else if( name.equals( PREFIX + "servlet_path" ) )
			return super.getServletPath();
		else if( name.equals( PREFIX + "path_info" ) )
			return super.getPathInfo();
		else if( name.equals( PREFIX + "query_string" ) )
			return super.getQueryString();

		return super.getAttribute( name );
	}

	public String getContextPath()
	{
		return original().getContextPath();
	}

	public String getServletPath()
	{
		return original().getServletPath();
	}

	public String getPathInfo()
	{
		return original().getPathInfo();
	}

	public String getQueryString()
	{
		return original().getQueryString();
	}

	public String getRequestURI()
	{
		return original().getRequestURI();
	}
}
