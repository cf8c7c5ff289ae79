package electric.servlet;

import electric.glue.IGLUELoggingConstants;
import electric.util.array.ArrayUtil;
import electric.util.log.Log;

import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Handles the notification of events to listeners
 */
class HTTPContextListeners implements IGLUELoggingConstants {
    private HTTPContext context;

    /**
     * Both arrays start empty, never null, so the notify loops need no null check. addListener
     * replaces an array with a grown copy.
     */
    private ServletContextListener[] contextListeners =
            new ServletContextListener[0];
    private ServletContextAttributeListener[] attributeListeners =
            new ServletContextAttributeListener[0];
    
    public HTTPContextListeners(HTTPContext context) {
        this.context = context;
    }

    /**
     * notify listeners for the startup of the servlet context
     */
    public void notifyStartup() {
        // Returns early so no event object is built when nobody listens.
        if (contextListeners.length == 0)
            return;

        ServletContextEvent event = new ServletContextEvent(context);
        for (int loop1 = 0; loop1 < contextListeners.length; loop1++) {
            ServletContextListener listener = contextListeners[loop1];
            // Listeners are called in registration order. An exception from one stops the rest and
            // reaches the caller.
            listener.contextInitialized(event);
        }
    }

    /**
     * notify listeners for the shutdown of the servlet context
     */
    public void notifyShutdown() {
        if (contextListeners.length == 0)
            return;

        ServletContextEvent event = new ServletContextEvent(context);
        // Listeners are called in reverse order, so the first one initialized is the last one
        // destroyed.
        for (int loop1 = contextListeners.length - 1; loop1 >= 0; loop1--) {
            ServletContextListener listener = contextListeners[loop1];
            listener.contextDestroyed(event);
        }
    }

    /**
     * notify listeners for the attribute added when put in attribute
     * 
     * @param key
     *            the key that was put in attribute
     * @param value
     *            the value associated with the key
     */
    public void notifyAttributeAdded(String key, Object value) {
        if (attributeListeners.length == 0)
            return;

        ServletContextAttributeEvent event =
                new ServletContextAttributeEvent(context, key, value);
        // Every attribute event goes to all attribute listeners in registration order. An
        // exception from one skips the remaining listeners.
        for (int loop1 = 0; loop1 < attributeListeners.length; loop1++) {
            ServletContextAttributeListener listener = attributeListeners[loop1];
            listener.attributeAdded(event);
        }
    }

    /**
     * notify listeners for the attribute replaced when put in attribute
     * 
     * @param key
     *            the key that was put in attribute
     * @param value
     *            the value associated with the key
     */
    public void notifyAttributeReplaced(String key, Object value) {
        if (attributeListeners.length == 0)
            return;

        ServletContextAttributeEvent event =
                new ServletContextAttributeEvent(context, key, value);
        for (int loop1 = 0; loop1 < attributeListeners.length; loop1++) {
            ServletContextAttributeListener listener = attributeListeners[loop1];
            listener.attributeReplaced(event);
        }
    }

    /**
     * notify listeners for the attribute remove when remove attribute
     * 
     * @param key
     *            the key that is to be removed
     * @param value
     *            the value associated with the key
     */
    public void notifyAttributeRemoved(String key, Object value) {
        if (attributeListeners.length == 0)
            return;

        ServletContextAttributeEvent event =
                new ServletContextAttributeEvent(context, key, value);
        for (int loop1 = 0; loop1 < attributeListeners.length; loop1++) {
            ServletContextAttributeListener listener = attributeListeners[loop1];
            listener.attributeRemoved(event);
        }
    }

    /**
     * add listener to notify
     * 
     * @param listenerName
     *            the classname for this listener
     */
    public void addListener(String listenerName) {

        if (listenerName == null) {
            if (Log.isLogging(WARNING_EVENT))
                Log.log(WARNING_EVENT,
                        "problem adding servlet context listeners: no listener name");
            return;
        }

        // Listener classes are loaded through the context's loader. Without a loader the listener
        // is only warned about and not registered.
        ClassLoader loader = context.getClassLoader();
        if (loader == null) {
            if (Log.isLogging(WARNING_EVENT))
                Log.log(WARNING_EVENT,
                        "problem adding servlet context listeners: no loader");
            return;
        }

        Object listener = null;
        try {
            Class clazz = loader.loadClass(listenerName);
            // The class needs an accessible no-argument constructor. Any Throwable, Errors
            // included, is logged and the listener is dropped.
            listener = clazz.newInstance();
        } catch (Throwable thr) {
            if (Log.isLogging(WARNING_EVENT))
                Log.log(WARNING_EVENT,
                        "problem with servlet context listener name :"
                                + listenerName + ":" + thr);
            return;
        }

        // A class implementing both interfaces is registered as both a context listener and an
        // attribute listener.
        if (listener instanceof ServletContextListener) {
            contextListeners =
                    (ServletContextListener[])ArrayUtil
                            .addElement(contextListeners, listener);
        }
        if (listener instanceof ServletContextAttributeListener) {
            attributeListeners =
                    (ServletContextAttributeListener[])ArrayUtil.addElement(attributeListeners, listener);
        } else if (!(listener instanceof ServletContextListener)) {
            if (Log.isLogging(WARNING_EVENT))
                Log.log(WARNING_EVENT,
                        "bad type for servlet context listener :"
                                + listenerName);
        }
    }
}
