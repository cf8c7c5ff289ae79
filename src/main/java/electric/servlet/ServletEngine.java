package electric.servlet;

import electric.util.array.ArrayUtil;
import electric.util.sorting.BubbleSort;
import electric.webserver.WebServer;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public final class ServletEngine {

    /**
     * The sort order produced by this comparator decides which of several matching contexts
     * getContext returns first.
     */
    private static final ContextComparator contextComparator =
            new ContextComparator();

    private WebServer webServer;
    /**
     * Replaced by a new array on every add or remove, never changed in place.
     */
    private HTTPContext[] contexts = new HTTPContext[0];

    public ServletEngine(WebServer server) {
        setWebServer(server);
    }

    public WebServer getWebServer() {
        return webServer;
    }

    public void setWebServer(WebServer server) {
        this.webServer = server;
    }

    /**
     * finds the appropriate context for the request with the given uri and if
     * found services with it. The method will flush the response before exiting
     * to ensure that the response data is immediately written to the wire. The
     * method will return null if no matching context is found.
     */
    public HTTPContext service(String uri, ServletRequest request,
            ServletResponse response) throws ServletException, IOException {

        HTTPContext context = getContext(uri);

        if (context == null)
            return null;

        context.service(uri, request, response);
        // Flushed here so the response reaches the client even if the servlet did not flush it.
        response.flushBuffer();
        return context;
    }

    /**
     * adds the specified context to a specific path and starts it up
     * 
     * @param path the path
     * @param context the context
     * @exception ServletException if the context fails to start up
     */
    public void addContext(String path, HTTPContext context)
            throws ServletException {
        addContext(path, context, true);
    }

    public synchronized void addContext(String path, HTTPContext context,
            boolean startup) throws ServletException {
        context.setServletEngine(this);
        context.setPath(path);
        // The path is read back from the context, so the duplicate check compares the form the
        // context stores.
        path = context.getPath();

        for (int loop1 = 0; loop1 < contexts.length; loop1++) {
            if (contexts[loop1].getPath().equals(path)) {
                // An existing context at the same path is shut down and replaced in the same slot.
                // No re-sort is needed because the path is unchanged.
                contexts[loop1].shutdown();
                contexts[loop1] = context;
                if ( startup ) {
                    context.startup();
                }
                return;
            }
        }

        addContext(context);
        // Re-sorted after every append to keep the order that getContext relies on.
        BubbleSort.sort(contexts, contextComparator);

        if ( startup ) {
            context.startup();
        }
    }

    private void addContext(HTTPContext context) {
        contexts = (HTTPContext[]) ArrayUtil.addElement(contexts, context);
    }

    /**
     * removes the context for a specific path
     * 
     * @param path the context path
     * @return the HTTPContext that was removed
     */
    public synchronized HTTPContext removeContext(String path) {
        // Lookup uses prefix matching, so a match under a parent context such as "/a" for
        // "/a/b" is not removed; only the context registered at the path itself is.
        HTTPContext context = getContext(path);
        if ( context == null ) {
            return null;
        }
        int length = context.getPath().length();
        if ( path.length() > length && !path.substring(length).equals("/") ) {
            return null;
        }
        
        removeContext(context);
        context.shutdown();
        return context;
    }

    private void removeContext(HTTPContext context) {
        contexts = (HTTPContext[]) ArrayUtil.removeElement(contexts, context);
    }

    /**
     * Gets the first context whose path matches the given path
     * 
     * @param path the path to match
     * @return the matching context, or null if none matches
     */
    public HTTPContext getContext(String path) {
        // An empty path is treated as the root.
        if (path.equals("")) {
            path = "/";
        }

        for (int loop1 = 0; loop1 < contexts.length; loop1++) {
            HTTPContext context = contexts[loop1];
            if (path.startsWith(context.getPath())) {
                // check if the match is at a / boundary
                int length = context.getPath().length();
                // Example: a context at "/app" matches "/app" and "/app/x" but not "/apple". A
                // root context of length 1 matches every path.
                if (length == 1 || path.length() == length
                        || path.charAt(length) == '/') {
                    return context;
                }
            }
        }
        return null;
    }

    public HTTPContext[] getAllContexts() {
        // Callers receive the engine's own array, not a copy.
        return contexts;
    }

    public void shutdown() {
        for (int loop1 = 0; loop1 < contexts.length; loop1++) {
            contexts[loop1].shutdown();
        }
    }
}
