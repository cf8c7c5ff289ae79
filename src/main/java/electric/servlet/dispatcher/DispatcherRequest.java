/*
 * Wraps the request for a servlet reached by a forward, so it sees the target's context path,
 * servlet path and path info instead of the caller's. The query string and parameters mix the two
 * requests: the target's query string is used when given, and getParameters builds one table,
 * once, with the target's values ahead of the original ones. All the parameter getters read that
 * shared table.
 */
package electric.servlet.dispatcher;

import electric.util.array.ArrayUtil;
import electric.util.http.HTTPUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The request a forwarded servlet sees: the paths of the target, and the parameters of the
 * target's query string ahead of the original ones.
 */
public class DispatcherRequest extends HttpServletRequestWrapper
{
	private String contextPath;
	private String servletPath;
	private String pathInfo;
	private String queryString;
	private Hashtable parameters;

	public DispatcherRequest( HttpServletRequest request, String contextPath, String servletPath, String pathInfo, String queryString )
	{
		super( request );
		this.contextPath = contextPath;
		this.servletPath = servletPath;
		this.pathInfo = pathInfo;
		this.queryString = queryString;
	}

	public String getContextPath()
	{
		return contextPath;
	}

	public String getServletPath()
	{
		return servletPath;
	}

	public String getPathInfo()
	{
		return pathInfo;
	}

	public String getQueryString()
	{
		// A null queryString means the target URL had none, so the original request's query string
		// shows through.
		return queryString != null ? queryString : super.getQueryString();
	}

	public String getRequestURI()
	{
		// The URI is rebuilt from the target paths. For example, "/app" + "/s" + "/x" gives
		// "/app/s/x", and a null pathInfo adds nothing.
		return contextPath + servletPath + (pathInfo == null ? "" : pathInfo);
	}

	public String getParameter( String name )
	{
		String[] values = getParameterValues( name );
		// Takes the first value, which is the target's when both requests name the parameter.
		return values == null ? null : values[ 0 ];
	}

	public String[] getParameterValues( String name )
	{
		return (String[]) getParameters().get( name );
	}

	public Enumeration getParameterNames()
	{
		return getParameters().keys();
	}

	public Map getParameterMap()
	{
		// Returns the cached table itself, so a change made through the map shows in later
		// getParameter calls.
		return getParameters();
	}

	/**
	 * Built on the first call under the object's lock and reused after that, so the wrapped
	 * request's parameters are read only once.
	 */
	private synchronized Hashtable getParameters()
	{
		if( parameters != null )
			return parameters;

		parameters = new Hashtable();

		try
		{
			// If parsing fails, the table keeps whatever addParameters added before the failure,
			// and the original parameters are still merged below.
			if( queryString != null )
				HTTPUtil.addParameters( parameters, queryString );
		}
		catch( IOException e )
		{
		}

		Map original = super.getParameterMap();

		for( Object name : original.keySet() )
		{
			String[] values = (String[]) parameters.get( name );
			// Appends the original values after the target's. For example, a target query of a=1
			// and an original a=2 give {"1","2"} for a.
			parameters.put( name, values == null ? original.get( name ) : ArrayUtil.addElements( values, original.get( name ) ) );
		}

		return parameters;
	}
}
