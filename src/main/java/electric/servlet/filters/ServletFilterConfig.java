/*
 * Holds one filter's name, class name, context and init parameters, and is the FilterConfig passed
 * to the filter's init. getFilter creates the filter on first use by loading the class through the
 * context, instantiating it, calling init with this config and caching it. It is synchronized so
 * that concurrent first calls create only one instance. A failure is logged when config-event
 * logging is on, and it leaves the cache empty, so null is returned and the next call tries again.
 */
package electric.servlet.filters;

import electric.glue.IGLUELoggingConstants;
import electric.servlet.HTTPContext;
import electric.util.log.Log;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

/**
 * Holds the configuration of a servlet filter and creates its instance.
 */
public final class ServletFilterConfig implements FilterConfig, IGLUELoggingConstants
{
    private HTTPContext context;

    private String name;

    private String className;

    /**
     * getInitParameters returns this live table rather than a copy, so changes made through it, or
     * through add and remove, are seen by later lookups.
     */
    private Hashtable parameters;

    private Filter filter;

    public ServletFilterConfig( HTTPContext context, String name, String className )
    {
        parameters      = new Hashtable();

        this.context    = context;
        this.name       = name;
        this.className  = className;
    }

    public String getClassName()
    {
        return className;
    }

    public Hashtable getInitParameters()
    {
        return parameters;
    }

    public String getInitParameter( String name )
    {
        return (String)parameters.get( name );
    }

    public Enumeration getInitParameterNames()
    {
        return parameters.keys();
    }

    public void addInitParameter( String name, String value )
    {
        parameters.put( name, value );
    }

     public void removeInitParameter( String name )
     {
        parameters.remove( name );
     }


    public ServletContext getServletContext()
    {
        return context;
    }

    public String getFilterName()
    {
        return name;
    }

    /**
     * Return an instance of the filter class. This initializes
     * the filter if it hasn't been already initialized.
     */
    public synchronized Filter getFilter()
    {
        if( filter == null )
        {
            try
            {
                Filter instance = (Filter)context.loadClass( className ).newInstance();
                instance.init( this );
                // Cached only after init returns normally, so a filter whose init throws is not
                // kept and is built again on the next call.
                filter = instance;
            }
            catch( Throwable e )
            {
                // Class loading, instantiation and init failures, including Errors, all end here.
                // The method then returns null, which ServletFilterChain reports as a
                // ServletException.
                if( Log.isLogging( IGLUELoggingConstants.CONFIG_EVENT ))                
                {
                    Log.log( IGLUELoggingConstants.CONFIG_EVENT, "problem creating filter class:" + className, e );
                }
            }
        }

        return filter;
    }
    
    
    public String toString()
    {
        return "ServletFilterConfig@" + Integer.toHexString( hashCode() ) + 
               "(" + name + "," + className + ")";
    }
}
