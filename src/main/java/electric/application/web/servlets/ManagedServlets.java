/*
 * Sets up and controls one web server context for a web application. The constructor resolves the
 * application URL and loads the app's web.xml, or a default one. It adds any servlet that the
 * base-web-app configuration maps but web.xml does not, and gives the ServletServer servlet its
 * service URL. It then starts the web server for that URL and attaches the context. Afterwards
 * begin and end start and stop the context; end shuts the server down once it holds no contexts,
 * which is why begin may have to restart it and reattach the context.
 */
package electric.application.web.servlets;

import electric.application.DeploymentException;
import electric.application.web.WebApplication;
import electric.application.web.managed.ManagedObject;
import electric.glue.IGLUELoggingConstants;
import electric.glue.config.IGLUEConfigConstants;
import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.servlet.webinf.IWebInfConstants;
import electric.servlet.webinf.WebInf;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.log.Log;
import electric.util.resourceloader.ResourceLoaders;
import electric.util.string.Strings;
import electric.webserver.WebServer;
import electric.webserver.WebServers;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletException;

public final class ManagedServlets extends ManagedObject implements IGLUEConfigConstants, IWebInfConstants {

    /**
     * Name of the init parameter that setAppPath puts on the ServletServer servlet's config,
     * holding the service URL.
     */
    private final static String ELECTRIC_HTTP_URL = "electric.http.url";

    /**
     * for new jsp.
     */
    private final static String CLASS_PATH_SOURCE = "electric.classpathsource";

    /**
     * file name of the default web.xml file
     */
    private final static String DEFAULT_WEB_XML = "default-web.xml";

    private XURL xurl;
    private HTTPContext httpContext;

    public ManagedServlets( ServletManager servletManager, Element config ) throws Exception {
        super(servletManager);

        WebApplication webApp = servletManager.getApplication();

        // determine the url on which the web server will listen
        String url = getAppURL(webApp, config);
        // xurl is kept for every later lookup of the server and context path in begin and end.
        this.xurl = new XURL(url);

        // read web.xml file and establish servlets along with their mappings
        this.httpContext = getWebInf().getHTTPContext(webApp.getAppPath());

        // grab base web.xml
        Element baseConfig = webApp.getConfig().getElement("base-web-app");
        WebInf baseWebInf = new WebInf(baseConfig);
        HTTPContext baseContext = baseWebInf.getHTTPContext(null);

        // add all servlets that are not in web.xml
        Enumeration names = baseContext.getServletMappings().keys();
        // Only names with no mapping in web.xml are copied, so a servlet that web.xml already maps
        // keeps its own mapping and base entries just fill the gaps.
        while ( names.hasMoreElements() ) {
            String servletName = (String) names.nextElement();
            if ( httpContext.getServletMapping(servletName) == null ) {
                httpContext.addConfig(servletName, baseContext.getServletMapping(servletName));
            }
        }

        // set electric.http.url on the servlet server
        setAppPath(url, httpContext);

        // need to first start the web server
        WebServer webServer = WebServers.startWebServer(xurl);
        // Derived from the same xurl that begin and end use, so removeContext in end targets this
        // very context.
        String contextPath = HTTPUtil.getContextPath(xurl);
        webServer.addContext(contextPath, httpContext, false);

        if ( Log.isLogging(STARTUP_EVENT) ) {
            Log.log(STARTUP_EVENT, "web server started on " + xurl);
        }
    }

    private String getAppURL( WebApplication webApplication, Element config ) {
        String appURL = webApplication.getAppURL();
        if ( appURL == null ) {
            appURL = config.getString("url");
            return Strings.replace(appURL, "$APPNAME", webApplication.getAppName());
        } else {
            // if the url is just a port number then set "http://localhost:" as the base url
            if ( Character.isDigit(appURL.charAt(0)) ) {
                return "http://localhost:" + appURL + "/" + webApplication.getAppName();
            } else {
                // Any other value, e.g. one starting with "http", is used unchanged and the app
                // name is not appended.
                return appURL;
            }
        }
    }

    private void setAppPath( String url, HTTPContext context ) {
        // determine servletName of the ServletServer and determine what prefix
        // to apply to the url if any
        Vector configs = context.getConfigs();
        String servletName = null;
        String prefix = null;
        for ( int i = 0; i < configs.size(); i++ ) {
            Config config = (Config) configs.elementAt(i);
            // The ServletServer class is loaded once through classForName and cached in
            // servletServerClass; each config's class name is compared with that class's name.
            if ( config.getClassName().equals(
                    servletServerClass == null ? (servletServerClass = classForName("electric.server.http.ServletServer")).getName() : servletServerClass.getName()) ) {
                servletName = config.getServletName();

                // Only the first mapping of that servlet serves as the prefix, so the servlet
                // needs at least one mapping.
                prefix = context.getServletMappings(servletName)[0];

                String servicePath = Strings.splice(url, prefix);

                // strip a trailing /* from the service path
                if ( servicePath.endsWith("/*") ) {
                    servicePath = servicePath.substring(0, servicePath.length() - 2);
                }

                config.addInitParameter(ELECTRIC_HTTP_URL, servicePath);

                // Only the first ServletServer config gets the parameter; if no config matches,
                // nothing is set.
                break;
            }
        }

    }

    private WebInf getWebInf() throws IOException, ParseException {
        // look in WEB-INF/web.xml
        try {
            // An IOException while loading the app's WEB-INF/web.xml falls back to
            // default-web.xml. A ParseException is not caught, so a malformed web.xml fails
            // construction instead of falling back.
            return getWebInf( getApplication().getAppPath() + File.separator + "WEB-INF" + File.separator + "web.xml" );
        } catch ( IOException e ) {
            return getWebInf( DEFAULT_WEB_XML );
        }
    }

    private WebInf getWebInf( String name ) throws IOException, ParseException {
        // Both the full file path and the bare default name are resolved through ResourceLoaders.
        byte[] bytes = ResourceLoaders.loadResource(name);
        Document document = new Document(bytes);
        Element config = document.getRoot();
        return new WebInf(config);
    }

    public XURL getXURL() {
        return xurl;
    }

    public HTTPContext getHTTPContext() {
        return httpContext;
    }

    public void setClassLoader( ClassLoader classLoader ) {
        super.setClassLoader(classLoader);
        // The context also receives the loader, and the application's class path source is stored
        // as the context attribute electric.classpathsource.
        httpContext.setClassLoader(classLoader);

        // this affects jsps
        httpContext.setAttribute(CLASS_PATH_SOURCE, getApplication().getClassPathSource());
    }

    public void begin() throws Throwable {
        try {
            // end() detached the context, and shut the web server down with its last context
            WebServer webServer = WebServers.startWebServer(xurl);
            String contextPath = HTTPUtil.getContextPath(xurl);
            // Compared by identity, so the context is added only when a different context, or
            // none, is registered at that path; on the first begin after construction it is
            // already there.
            if ( webServer.getContext(contextPath) != httpContext ) {
                webServer.addContext(contextPath, httpContext, false);
            }
            httpContext.startup();
            if ( Log.isLogging(DEPLOY_EVENT) ) {
                Log.log(DEPLOY_EVENT, getAppName() + ": started web application " + xurl);
            }
        } catch ( Throwable t ) {
            if ( Log.isLogging(ERROR_EVENT) ) {
                Log.log(ERROR_EVENT, getAppName() + ": could not start web application " + xurl, t);
            }

            // Rethrown after logging so the caller still sees the failure.
            throw t;
        }
    }

    public void end() throws Throwable {
        try {
            // shutdown all servlets in context
            httpContext.shutdown();
            WebServer webServer = httpContext.getWebServer();
            String contextPath = HTTPUtil.getContextPath(xurl);
            webServer.removeContext(contextPath);
            // The server is shut down only when this was its last context, so applications sharing
            // one server keep it running; begin restarts it.
            if ( webServer.getAllContexts().length == 0 ) {
                webServer.shutdown();
            }
            if ( Log.isLogging(DEPLOY_EVENT) ) {
                Log.log(DEPLOY_EVENT, getAppName() + ": stopped web application " + xurl);
            }
        } catch ( Throwable t ) {
            if ( Log.isLogging(ERROR_EVENT) ) {
                Log.log(ERROR_EVENT, getAppName() + ": could not stop web application " + xurl, t);
            }

            throw t;
        }
    }

    public Config getConfigWithServletName( String servletName ) {
        return httpContext.getConfigWithServletName(servletName);
    }

    public void enableServlet( String servletName ) throws DeploymentException {
        Config config = getConfigWithServletName(servletName);
        if ( config == null ) {
            String error = getAppName() + ": could not enable missing servlet " + servletName;
            if ( Log.isLogging(ERROR_EVENT) ) {
                Log.log(ERROR_EVENT, error);
            }
            // A missing servlet is reported here as a DeploymentException; ServletManager checks
            // first and throws IllegalArgumentException instead.
            throw new DeploymentException(error);
        }

        try {
            // start back up
            config.startup();
            if ( Log.isLogging(DEPLOY_EVENT) ) {
                Log.log(DEPLOY_EVENT, getAppName() + ": enabled servlet " + servletName);
            }
        } catch ( ServletException e ) {
            String error = getAppName() + ": could not enable servlet " + servletName;
            if ( Log.isLogging(ERROR_EVENT) ) {
                Log.log(ERROR_EVENT, error, e);
            }

            // The ServletException is logged together with the message but is not attached to the
            // DeploymentException.
            throw new DeploymentException(error);
        }
    }

    public void disableServlet( String servletName ) throws DeploymentException {
        Config config = getConfigWithServletName(servletName);

        if ( config == null ) {
            String error = getAppName() + ": could not disable missing servlet " + servletName;
            if ( Log.isLogging(ERROR_EVENT) ) {
                Log.log(ERROR_EVENT, error);
            }
            throw new DeploymentException(error);
        }

        // shutdown servlet
        config.shutdown();

        if ( Log.isLogging(DEPLOY_EVENT) ) {
            Log.log(DEPLOY_EVENT, getAppName() + ": disabled servlet " + servletName);
        }
    }

    /**
     * cached ServletServer class
     */
    static Class servletServerClass;

    /**
     * loads the named class, turning a missing class into an error
     */
    static Class classForName( String className ) {
        try {
            // A ClassNotFoundException becomes a NoClassDefFoundError, so a missing ServletServer
            // class propagates unchecked out of setAppPath and the constructor.
            return Class.forName(className);
        } catch ( ClassNotFoundException e ) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
