/*
 * Turns a parsed web.xml web-app element into an HTTPContext. getHTTPContext reads the element
 * section by section in a fixed order. Servlets are all registered before servlet mappings look
 * them up by name, and filters before the filter mappings that name them, so their order in the
 * file does not matter. MIME mappings go to the static MIMETypes registry rather than to the
 * context, so each call adds them again for the whole process.
 */
package electric.servlet.webinf;

import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.servlet.filters.ServletFilterConfig;
import electric.util.mime.MIMETypes;
import electric.xml.Element;
import electric.xml.Elements;

/**
 * A web.xml deployment descriptor, read into an HTTPContext: context parameters, servlets and
 * their mappings, filters and their mappings, listeners, welcome files and MIME types.
 */
public final class WebInf implements IWebInfConstants
{
	private Element webApp;

	/**
	 * @param webApp the web-app element, or null for an empty application
	 */
	public WebInf( Element webApp )
	{
		this.webApp = webApp;
	}

	/**
	 * @param docBase the directory of the application's files, or null for none
	 */
	public HTTPContext getHTTPContext( String docBase )
	{
		// An application with no descriptor still gets a context for docBase, with nothing
		// registered in it.
		HTTPContext context = new HTTPContext( docBase );

		if( webApp == null )
			return context;

		for( Elements params = webApp.getElements( CONTEXT_PARAM ); params.hasMoreElements(); )
		{
			Element param = params.next();
			context.addInitParameter( param.getTrimTextString( PARAM_NAME ), param.getTrimTextString( PARAM_VALUE ) );
		}

		for( Elements servlets = webApp.getElements( SERVLET ); servlets.hasMoreElements(); )
		{
			Element servlet = servlets.next();
			Config config = new Config( servlet.getTrimTextString( SERVLET_NAME ), servlet.getTrimTextString( SERVLET_CLASS ) );
			// An absent or empty element leaves the Config's default. Text that is not a number
			// makes parseInt throw NumberFormatException and stops the whole build.
			String loadOnStartup = servlet.getTrimTextString( LOAD_ON_STARTUP );

			// a negative value loads the servlet on its first request
			if( loadOnStartup != null && loadOnStartup.length() > 0 )
				config.setLoadOnStartup( Math.max( Integer.parseInt( loadOnStartup ), -1 ) );

			for( Elements params = servlet.getElements( INIT_PARAM ); params.hasMoreElements(); )
			{
				Element param = params.next();
				config.addInitParameter( param.getTrimTextString( PARAM_NAME ), param.getTrimTextString( PARAM_VALUE ) );
			}

			config.setContext( context );
			// The config gets its context and joins the context's list before any mapping is read,
			// because getConfigWithServletName below searches that list.
			context.getConfigs().addElement( config );
		}

		for( Elements mappings = webApp.getElements( SERVLET_MAPPING ); mappings.hasMoreElements(); )
		{
			Element mapping = mappings.next();
			Config config = context.getConfigWithServletName( mapping.getTrimTextString( SERVLET_NAME ) );

			// A mapping that names an unknown servlet is skipped without error.
			if( config != null )
				context.addConfig( mapping.getTrimTextString( URL_PATTERN ), config );
		}

		for( Elements filters = webApp.getElements( FILTER ); filters.hasMoreElements(); )
		{
			Element filter = filters.next();
			ServletFilterConfig config = new ServletFilterConfig( context, filter.getTrimTextString( FILTER_NAME ), filter.getTrimTextString( FILTER_CLASS ) );

			for( Elements params = filter.getElements( INIT_PARAM ); params.hasMoreElements(); )
			{
				Element param = params.next();
				config.addInitParameter( param.getTrimTextString( PARAM_NAME ), param.getTrimTextString( PARAM_VALUE ) );
			}

			// Filters are added before any filter mapping is read, since those mappings refer to
			// them by filter name.
			context.addFilterConfig( config );
		}

		for( Elements mappings = webApp.getElements( FILTER_MAPPING ); mappings.hasMoreElements(); )
		{
			Element mapping = mappings.next();
			// Either the servlet name or the URL pattern may be absent here and is then passed on
			// as whatever getTrimTextString returns for a missing child.
			context.addFilterMapping( mapping.getTrimTextString( FILTER_NAME ), mapping.getTrimTextString( SERVLET_NAME ), mapping.getTrimTextString( URL_PATTERN ) );
		}

		for( Elements listeners = webApp.getElements( LISTENER ); listeners.hasMoreElements(); )
			context.addListener( listeners.next().getTrimTextString( LISTENER_CLASS ) );

		for( Elements lists = webApp.getElements( WELCOME_FILE_LIST ); lists.hasMoreElements(); )
			for( Elements files = lists.next().getElements( WELCOME_FILE ); files.hasMoreElements(); )
				context.addWelcomeFile( files.next().getString().trim() );

		for( Elements types = webApp.getElements( MIME_MAPPING ); types.hasMoreElements(); )
		{
			Element type = types.next();
			MIMETypes.addMimeType( type.getTrimTextString( EXTENSION ), type.getTrimTextString( MIME_TYPE ) );
		}

		return context;
	}
}
