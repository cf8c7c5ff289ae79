/*
 * Immutable holder produced by path mapping, pairing a servlet's Config with the servletPath that
 * matched and the remaining pathInfo.
 */
package electric.servlet;

/**
 * The result of mapping a path to a servlet: its config, the part of the path that selected it
 * and the rest.
 */
public final class MappedServlet
{
	public final Config config;
	public final String servletPath;
	public final String pathInfo;

	public MappedServlet( Config config, String servletPath, String pathInfo )
	{
		this.config = config;
		this.servletPath = servletPath;
		this.pathInfo = pathInfo;
	}
}
