/*
 * Ties a filter config to the single servlet name or URL pattern it applies to; all three fields
 * are final and set only by the constructor.
 */
package electric.servlet.filters;

/**
 * Maps a filter to a servlet name or to a URL pattern; the other is null.
 */
public final class ServletFilterMapping
{
	public final ServletFilterConfig config;
	public final String servletName;
	public final String urlPattern;

	public ServletFilterMapping( ServletFilterConfig config, String servletName, String urlPattern )
	{
		this.config = config;
		this.servletName = servletName;
		this.urlPattern = urlPattern;
	}
}
