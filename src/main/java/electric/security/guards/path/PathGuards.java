package electric.security.guards.path;

import electric.security.IGuard;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A set of path based guards used to protect path based resources.
 *
 * This class provides a partial URI -> guards mapping.
 * URIs are normalized to start with '/', and a trailing '*'
 * wildcard is stripped so that the guard is stored against the prefix.
 */

public class PathGuards implements IPathGuards
{
    /**
     * A single empty enumeration is shared by every lookup miss; it has no elements, so sharing it
     * is harmless.
     */
    private static final Enumeration NONE = new Vector(0).elements();
    private Hashtable uriToGuards = new Hashtable();


    public boolean isEmpty()
    {
        return uriToGuards.isEmpty();
    }

    
    public synchronized Enumeration getGuards( String uri )
    {
        // Lookup is exact on the key, so callers must pass the normalized form with a leading '/'
        // and no '*'.
        Vector guards = (Vector) uriToGuards.get( uri );
        return guards == null ? NONE : guards.elements();
    }

    
    public synchronized void addGuard( String uri, IGuard guard )
    {
        if ( !uri.startsWith( "/" ) )
            uri = "/"+uri;

        if ( uri.endsWith( "*" ) )
            uri = uri.substring( 0, uri.length()-1 );
        
        // Several guards may share one key; they are kept in the order added.
        Vector guards = (Vector) uriToGuards.get( uri );
        if ( guards == null )
        {
            Vector newGuards = new Vector();
            newGuards.addElement( guard );
            uriToGuards.put( uri, newGuards );
        }
        else
            guards.addElement( guard );
    }
}
