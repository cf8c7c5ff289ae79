package electric.server.http;

import electric.application.Application;
import electric.application.Applications;
import electric.glue.IGLUEContextConstants;
import electric.registry.security.RegistryGuards;
import electric.server.IServer;
import electric.server.Servers;
import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.servlet.httpget.HTTPGetServlet;
import electric.util.Context;
import electric.util.XURL;
import electric.util.array.ArrayUtil;
import electric.util.command.Commands;
import electric.util.http.IHTTPConstants;
import electric.util.http.RedirectException;
import electric.util.io.Streams;
import electric.util.license.License;
import electric.util.license.LicensingException;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.util.product.Product;
import electric.util.string.Strings;
import electric.xml.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A server for use in servlet environments.
 * Runs as a listening process under control of a servlet environment.
 *
 */


public final class ServletServer extends HttpServlet implements IServer, IHTTPConstants, IGLUEContextConstants, ILoggingConstants
{
    private static final String HTTP_REGISTRY_ROOT = "httpRegistryRoot";
    private static final String ELECTRIC_HTTP_URL = "electric.http.url";
    private static final String ELECTRIC_COMMANDS = "electric.commands";
    private static final String HTTP = "http";
    private static final String HTTPS = "https";

    private static Class[] handlerTypes = new Class[0];

    private IServletHandler[] handlers = new IServletHandler[0];
    private String root;
    private XURL path;
    private HTTPGetServlet httpGet = new HTTPGetServlet();
    private Application application;


    /**
     * Returns a string representation of the server.
     *
     * @return  a string representation of the server
     */

    public String toString()
    {
        return "ServletServer( path="+path+", root="+root+" )";
    }


    // from javax.servlet.http.HttpServlet
    
    protected void service( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
    {
        // the servlet must cleanup on completion to avoid pervading to other servlet engine requests
        Context context = Context.thread();
        context.setProperty( "httpRequest", request );
        context.setProperty( "httpResponse", response );
        context.setProperty( "httpServletConfig", getServletConfig() );
        context.setProperty( "application", application );

        // Without an electric.http.url init parameter, the server address is taken from the first
        // request.
        if ( path == null )
            addServer( request );

        try
        {
            // Handlers are asked in order; the first to return true ends the request, otherwise it
            // falls to HTTPGetServlet.
            for( int i=0; i<handlers.length; i++ )
                if ( handlers[ i ].service( this, request, response ) )
                    return;

            httpGet.service( request, response );                    
        }
        catch( RedirectException e )
        {
            // A handler asks for a redirect by throwing; it becomes an HTTP redirect to the given
            // path.
            response.sendRedirect( e.getPath() );
        }
        finally
        {
            // Removed even if a handler throws, because the container reuses this thread for
            // unrelated requests.
            context.removeProperty( "httpRequest" );
            context.removeProperty( "httpResponse" );
            context.removeProperty( "httpServletConfig" );
            context.removeProperty( "application" );
        }
    }


    // register the application with the Applications manager using the context as the alias
    
    private void addServer( HttpServletRequest request ) throws UnknownHostException, ServletException
    {
        // The web application's context path is the alias it is registered under.
        Applications.registerApplication( request.getContextPath(), application );
        
        String scheme = request.isSecure() ? HTTPS : HTTP;
       
        InetAddress inetAddr = InetAddress.getByName( request.getServerName() );
        String path = inetAddr.getHostName()+":"+request.getServerPort()+request.getContextPath()+request.getServletPath();

        int count = handlers.length;
        addServer( scheme+"://"+path );
        for( int i=count; i<handlers.length; i++ )
            handlers[ i ].init( this );
    }
    

    /**
     * Adds the given handler class to the list of handlers.
     * All requests to the server are first offered to each
     * added handler.  If the handler does not handle
     * the request, it is offered to the next handler in the list.
     * By default, the only handler is the HTTPGetServlet.
     *
     * @param  handlerType an impl of the handler class to add
     */

    public static void addHandlerType( Class handlerType )
    {
        // Static and shared by all instances; only servers whose handlers are created afterwards
        // get the new type.
        handlerTypes = (Class[]) ArrayUtil.addElement( handlerTypes, handlerType );
    }


    /**
     * Removes the given handler class from the list of handlers.
     *
     * @param  handlerType an impl of the handler class to remove
     */

    public static void removeHandlerType( Class handlerType )
    {
        handlerTypes = (Class[]) ArrayUtil.removeElement( handlerTypes, handlerType );
    }


    /**
     * Adds the given handler to the list of handlers.
     * All requests to the server are first offered to each handler.
     * If the handler does not handle the request, it is offered
     * to the next handler in the list.  By default, the only handler
     * is the HTTPGetServlet.
     *
     * @param  handler a handler to add
     */

    public void addHandler( IServletHandler handler )
    {
        // Appended, so it is offered requests after the handlers already present.
        handlers = (IServletHandler[]) ArrayUtil.addElement( handlers, handler );
    }
  

    /**
     * Removes the given handler from the list of handlers.
     *
     * @param  handler  a handler to remove
     */

    public void removeHandler( IServletHandler handler )
    {
        handlers = (IServletHandler[]) ArrayUtil.removeElement( handlers, handler );
    }


    // from javax.servlet.GenericServlet
    
    public void init( ServletConfig config ) throws ServletException
    {
        // Must run first, since addServer later reads the config through getServletConfig().
        super.init( config );

        // Product.isStarted, second part of check is to allow client mode to work since we start
        // the servlet container to proxy scripting languages in client mode
        if ( !Product.isStarted() || Applications.getDefaultApplication() != null && Applications.isHosted() )
            initApplication( config );
            
        // Throws before any server is registered or any handler is created.
        if ( License.isClientLicense() )
            throw new LicensingException( "soap/http server is disabled. Contact Example Corp Sales to obtain a server side license" );

        // Order matters: root must be set before initSecurity builds RegistryGuards from it,
        // commands run before the server registers, and handlers created in initServer are
        // initialized last.
        initRoot( config );
        initCommands( config );
        initServer( config );
        initSecurity( config );
        initHandlers();
    }
    
    
    private void initApplication( ServletConfig config )
    {
       Applications.setHosted( true );
       application = Applications.getApplication( config.getServletContext() );
    }
    
    
    // init root
    
    private void initRoot( ServletConfig config )
    {
        setRoot( config.getInitParameter( HTTP_REGISTRY_ROOT ) );      
    }


    // init commands

    private void initCommands( ServletConfig config ) throws ServletException
    {
        String path = config.getInitParameter( ELECTRIC_COMMANDS );
        if ( path != null )
        {
            try
            {
                executeCommands( config, path );
            }
            catch( Throwable throwable )
            {
                if ( Log.isLogging( ERROR_EVENT ) )
                    Log.log( ERROR_EVENT, "error executing commands", throwable );

                // Any throwable, errors included, stops initialization; only its text is carried
                // in the ServletException.
                throw new ServletException( throwable.toString() );
            }
        }
    }


    private void executeCommands( ServletConfig config, String path ) throws Throwable
    {
        ServletContext context = config.getServletContext();
        // Resolved against the web application first; the file system is only tried when this
        // returns null.
        InputStream in = context.getResourceAsStream( path );

        if ( in == null )
        {
            // this else block is for non-compliant servlet engines
            // hack: try the file path exactly as entered & if that does not work try again using a servlet context real path lookup
            File file = new File( path );
            if ( ! file.exists() )
                file = new File( config.getServletContext().getRealPath( path ) );

            if ( !file.exists() )
                throw new IllegalArgumentException( "cannot find "+path );

            in = new FileInputStream( file );
        }
        byte[] bytes = Streams.readFully( in );
        in.close();
        Commands.execute( new Document( bytes ) );
    }


    private void initServer( ServletConfig config ) throws ServletException
    {
        String url = config.getInitParameter( ELECTRIC_HTTP_URL );
        if ( url != null )
            addServer( url );
    }


    private void addServer( String url ) throws ServletException
    {
        setPath( url );

        // Probes whether the container maps web paths to real files; HTTPGetServlet is initialized
        // only when it does.
        String realPath = this.getServletConfig().getServletContext().getRealPath( "somefile" );
        if ( realPath != null )
            httpGet.init( getServletConfig() );

        addHandlers();
       
        Servers.addServer( url, this );
    }
 

    private void addHandlers() throws ServletException
    {
        for( int i=0; i<handlerTypes.length; i++ )
        {
            try
            {
                // Each type needs a public no-argument constructor; the first failure aborts,
                // leaving handlers already added in place.
                addHandler( (IServletHandler) handlerTypes[i].newInstance() );
            }
            catch( Exception e )
            {
                if ( Log.isLogging( ERROR_EVENT ) )
                    Log.log( ERROR_EVENT, "error adding handler. handler class "+handlerTypes[i], e );
                
                throw new ServletException( e.toString() );
            }
        }
    }


    private void initSecurity( ServletConfig config )
    {
        // this only works if we are running in the servlet engine
        ServletContext context = config.getServletContext();
        if ( context instanceof HTTPContext )
            initSecurity( config, (HTTPContext) context );
    }


    private void initSecurity( ServletConfig config, HTTPContext context )
    {
        // determine the path for this servlet
        Hashtable servlets = context.getServletMappings();
        Enumeration paths = servlets.keys();
        String path = null;
        while ( paths.hasMoreElements() )
        {
            Object nextPath = paths.nextElement();
            // The first mapping whose Config equals this servlet's config gives its path.
            if ( ((Config)servlets.get( nextPath )).equals( config ) )
            {
                path = (String) nextPath;
                break;
            }
        }

        // if the path is found, add the registry guards for this servlets path
        if ( path != null )
        {
            if ( path.equals( "/*" ) || path.equals( "/" ) )
                path = "/";  // this servlet is the default
            else if ( path.endsWith( "/*" ) )
                path = path.substring( 0, path.length()-2 ); // if servlet is mapped '/myDirName/*', make the path /myDirName
                
            context.addPathGuards( new RegistryGuards( root, path ) );
        }
    }


    private void initHandlers() throws ServletException
    {
        for( int i=0; i<handlers.length; i++ )
            handlers[ i ].init( this );
    }



    // from javax.servlet.GenericServlet
    
    /**
     * Called when the servlet is taken out of service; there is nothing to release.
     */
    
    public void destroy()
    {
    }

    
    // from IServer
    
    /**
     * The scheme to use to communicate with this server.
     *
     * @return type   'soap/http'
     */

    public String getType()
    {
        return "soap/http";
    }


    /**
     * The root path to base all exposed service names against.
     *
     * @return  the root path
     */
    
    public String getRoot()
    {
        return root;
    }

    
    private void setRoot( String root )
    {
        // Examples: no parameter gives "/", "-" gives no root (null), "svc" gives "svc/", and
        // "svc/" is kept.
        if ( root == null )
            this.root = "/";
        else if ( root.equals( "-" ) )
             this.root = null;
        else if ( root.endsWith( "/" ) )
            this.root = root;
        else
            this.root = root + "/";      
    }

    
    /**
     * The path used to process messages.
     *
     * @return  the path
     */
    
    public XURL getPath()
    {
        return path;
    }


    private void setPath( String url ) throws ServletException
    {
        try
        {
            this.path = new XURL( url );
        }
        catch( MalformedURLException e )
        {
            if ( Log.isLogging( ILoggingConstants.ERROR_EVENT ) )
                Log.log( ILoggingConstants.ERROR_EVENT, "unable to parse URL "+url, e );

            throw new ServletException( e.toString() );
        }
    }


    /**
     * Converts the given path into a path located on this local host.
     *
     * @param  path  a path from the message
     * @return       a locally meaningful path
     */

    public String getLocalPath( String path )
    {
        if ( this.path != null )
        {
            // Example: a server path with file part "/glue/soap" has length 10, so
            // "/glue/soap/echo" leaves "/echo", which is joined to root.
            int length = this.path.getFile() != null ? this.path.getFile().length() : 0;
            if ( path.length() > length )
            {
                path = path.substring( length );
                return Strings.splice( root, path );
            }
        }
        
        // Null when no server address is known yet or the path is no longer than the server path's
        // file part.
        return null;
    }
}
