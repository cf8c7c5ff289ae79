/*
 * Keeps filter configurations by name and an ordered list of mappings that tie a configured filter
 * to a servlet name or a URL pattern. mapPathToFilters collects every matching mapping,
 * servlet-name matches first and then URL matches, each in registration order, and returns a
 * ServletFilterChain that ends at the servlet. A filter's config must be added before its
 * mappings, because a mapping naming an unknown filter is dropped without notice.
 */
package electric.servlet.filters;

import electric.servlet.Config;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Maps servlet paths and/or a servlet names to a specific filter.
 *
 */
public class FilterMapper
{
    /**
     *  ordered list of filters that will be applied to a service request
     */
    private Vector filterMappingList;

    /**
     *  collection of filter configs, indexed by name
     */
    private Hashtable filterConfigMap;

    public FilterMapper()
    {
        filterMappingList = new Vector();
        filterConfigMap  = new Hashtable();
    }
    
    /**
     *  add a filter initialization parameters
     */
    public void addFilterConfig( ServletFilterConfig config )
    {
        String filterName = config.getFilterName();
        if( filterName == null )
            return ;

        // The first config registered under a name wins. Later ones with the same name, and
        // configs with no name, are ignored.
        if( getFilterConfig( filterName ) != null )
            return ;

        filterConfigMap.put( filterName, config );
    }

    public void addFilterMapping( String filterName, String servletName, String urlPattern )
    {
        ServletFilterConfig config = getFilterConfig( filterName );
        // The mapping is dropped when no config exists yet for filterName, so registration order
        // matters.
        if( config == null )
            return;

        ServletFilterMapping mapping = new ServletFilterMapping( config, servletName, urlPattern );
        filterMappingList.addElement( mapping );
    }

    public ServletFilterConfig getFilterConfig( String name )
    {
        return (ServletFilterConfig)filterConfigMap.get( name );
    }

    /**
     *  Return a filter chain for the specified servlet
     */
    public ServletFilterChain mapPathToFilters( Config servlet, String path )
    {
        //if no mappings, then return null
        if( filterMappingList.size() == 0 )
            return null;

        // A new list on every call, because the returned chain keeps it along with its own
        // position.
        final Vector matches = new Vector();

        //must do this first to ensure correct ordering of mappings
        findServletNameMatches( servlet, matches );

        //do URL pattern matching
        findURLMatches( path, matches );

        //if no match, then return null flag
        if( matches.size() == 0 )
            return null;

        //return new filter chain instance
        return new ServletFilterChain( servlet, matches );
    }

    private void findServletNameMatches( Config servlet, Vector matches )
    {
        for( int i = 0; i < filterMappingList.size(); i++ )
        {
            ServletFilterMapping mapping = (ServletFilterMapping)filterMappingList.elementAt( i );
            if( mapping.servletName != null )
                if( mapping.servletName.equals( servlet.getServletName() ) )
                    matches.addElement( mapping );
        }
    }

    private void findURLMatches( String path, Vector matches )
    {
        for( int i = 0; i < filterMappingList.size(); i++ )
        {
            ServletFilterMapping mapping = (ServletFilterMapping)filterMappingList.elementAt( i );

            //skip any filter that has no URL pattern, i.e. would have been
            // matched by name
            if( mapping.urlPattern == null )
                continue;

            //exact matching
            if( mapping.urlPattern.equals( path ) )
                matches.addElement( mapping );

            //path prefix matching
            else if( matchPathPrefix( mapping, path ) )
                matches.addElement( mapping );

            //extension matching
            else if( matchExtension( mapping, path ) )
                matches.addElement( mapping );

            //default matching
            else if( mapping.urlPattern.equals( "/" ) )
                matches.addElement( mapping );
        }
    }
    
    
    private static boolean matchPathPrefix( ServletFilterMapping mapping, String path )
    {
        if( !mapping.urlPattern.endsWith( "/*" ) )
            return false;
    
        int lastSlash = path.lastIndexOf( '/' );        
        
        while( lastSlash != -1 ) 
        {
            String pathPrefix = path.substring( 0, lastSlash + 1 ) + "*";

            if( mapping.urlPattern.equals( pathPrefix ) )
                return true;
            
            lastSlash = path.lastIndexOf( '/', lastSlash - 1 );
        }
        
        return false;        
    }
    

    /**
     * Uses the text after the last dot in the path, so "/x/page.jsp" is compared with "*.jsp",
     * case-sensitively. A path with no dot never matches.
     */
    private static boolean matchExtension( ServletFilterMapping mapping, String path )
    {
        int index = path.lastIndexOf( '.' );
        if( index >= 0 )
        {
            String extension = "*." + path.substring( index + 1 );
            if( mapping.urlPattern.equals( extension ) )
                return true;
        }
        
        return false;
    }
}
