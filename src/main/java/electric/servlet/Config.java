/*
 * Describes one servlet registration: its name, class name, init parameters, owning HTTPContext
 * and load-on-startup order. It also owns the single servlet instance for that registration.
 * getServlet creates the instance on first use by loading the class through the context, then runs
 * init exactly once. Both init and destroy run with the thread's context class loader switched to
 * the context's loader. startup loads eagerly unless the order is -1. shutdown destroys the
 * instance and clears it, so a later getServlet builds and initializes a new one.
 */
package electric.servlet;

import electric.util.classloader.ClassLoaders;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public final class Config implements ServletConfig {
    private String name;
    private Hashtable parameters = new Hashtable();
    private String className;
    private HTTPContext context;
    /**
     * The default is not -1, so a config whose order is never set is still loaded by startup().
     */
    private int startupOrder = Integer.MAX_VALUE;
    private boolean initialized = false;
    private Servlet servlet;

    public Config(String name, String className) {
        this.name = name;
        this.className = className;
    }

    /**
     * The instance is already present, so getServlet skips newServlet and only runs init;
     * className comes from the runtime class for toString and getClassName.
     */
    public Config(String name, Servlet servlet) {
        this.name = name;
        this.servlet = servlet;
        this.className = servlet.getClass().getName();
    }

    @Override
    public String toString() {
        return new StringBuffer()
                .append("Config( name=")
                .append(name)
                .append(", classname=")
                .append(className)
                .append(", parameters=")
                .append(parameters)
                .append(" )")
                .toString();
    }

    public int getLoadOnStartup() {
        return startupOrder;
    }

    public void setLoadOnStartup(int startupOrder) {
        this.startupOrder = startupOrder;
    }

    public String getClassName() {
        return className;
    }

    public HTTPContext getContext() {
        return context;
    }

    public void setContext(HTTPContext context) {
        this.context = context;
    }

    public Hashtable getInitParameters() {
        return parameters;
    }

    @Override
    public String getInitParameter(String name) {
        return (String)parameters.get(name);
    }

    @Override
    public Enumeration getInitParameterNames() {
        return parameters.keys();
    }

    public void addInitParameter(String name, String value) {
        parameters.put(name, value);
    }

    public void removeInitParameter(String name) {
        parameters.remove(name);
    }

    @Override
    public ServletContext getServletContext() {
        return context;
    }

    @Override
    public String getServletName() {
        return name;
    }

    public synchronized Servlet getServlet() throws ServletException {
        if (servlet == null) {
            servlet = newServlet();
        }

        // Holding the lock means concurrent first requests call init only once per instance.
        if (!initialized) {
            ClassLoader loader = ClassLoaders.getContextClassLoader();
            // Classes the servlet loads during init resolve through the web application's loader.
            // The finally block restores the caller's loader even if init throws. In that case
            // initialized stays false and the next call retries init on the same instance.
            ClassLoaders.setContextClassLoader(context.getClassLoader());
            try {
                servlet.init(this);
            } finally {
                ClassLoaders.setContextClassLoader(loader);
            }
            initialized = true;
        }
        return servlet;
    }

    private Servlet newServlet() throws ServletException {

        try {
            // A missing class, a class that is not a Servlet, or one without a public no-arg
            // constructor all end up here as a ServletException carrying the cause's text.
            Class servletClass = context.loadClass(className);
            return (Servlet)servletClass.newInstance();

        } catch (Exception ex) {
            StringBuffer buf = new StringBuffer();
            buf.append("unable to find servlet class. ");
            buf.append(
                    "make sure it is available in either WEB-INF\\classes or WEB-INF\\lib directories\n");
            buf.append(ex.toString());
            throw new ServletException(buf.toString());
        }
    }

    public void service(ServletRequest request, ServletResponse response)
            throws ServletException, IOException {
        getServlet().service(request, response);
    }

    public synchronized void startup() throws ServletException {
        // -1 means lazy loading: the servlet is created on its first request instead.
        if (startupOrder != -1) {
            getServlet();
        }
    }

    public synchronized void shutdown() {

        // Nothing was ever created, so there is nothing to destroy.
        if (servlet == null)
            return;

        try {
            ClassLoader loader = ClassLoaders.getContextClassLoader();
            ClassLoaders.setContextClassLoader(context.getClassLoader());
            try {
                servlet.destroy();
            } finally {
                ClassLoaders.setContextClassLoader(loader);
            }
        } catch (Throwable t) {
        }

        // Clearing both fields lets a later getServlet create a fresh instance from className.
        // This holds even for a config built around a supplied servlet.
        servlet = null;
        initialized = false;
    }

}
