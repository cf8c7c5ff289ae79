package electric.soap.actor;

import java.util.Hashtable;

/**
 * SOAPActors holds a set of aliases for SOAP Actors/Roles URIs,
 * with a shared default instance.
 */

public class SOAPActors 
{
    public static final String NEXT      = "http://schemas.xmlsoap.org/actors/next/";
    
    private static SOAPActors defaultActors = new SOAPActors();
    
    /**
     * The two maps act as a forward and a reverse index. Hashtable rejects null keys and values,
     * so a null name or actor throws NullPointerException.
     */
    private Hashtable nameToLocation = new Hashtable();
    private Hashtable locationToName = new Hashtable();
    
    /*==============================================================================
     *
     * Static methods
     *
     *==============================================================================*/

	/**
	 * Retrieves the default set of SOAP Actors aliases.
	 * 
	 * @return default SOAPActors
	 */
    public static SOAPActors getDefaultActors()
    {
        return defaultActors;
    }

	/**
	 * Sets the default set of SOAP Roles aliases.
	 * 
	 * @param defaultActors SOAPActors to use as defaults 
	 */
    public static void setDefaultActors( SOAPActors defaultActors )
    {
        // Later calls to addDefaultSOAPActor go to this new instance. Aliases added to the
        // previous one are not carried over.
        SOAPActors.defaultActors = defaultActors;
    }
    
	/**
	 * Adds an alias for a SOAP Actor/Role URI to the default set.
	 * If several names are added for the same URI, the last one added
	 * is used when converting the URI to an alias.
     *
	 * @param name   alias for the actor
	 * @param actor		SOAP Actor/Role URI
	 */    
    static public void addDefaultSOAPActor( String name, String actor )
    {
        defaultActors.addSOAPActor( name, actor );
    }
    
    /*==============================================================================
     *
     * Member functions
     *
     *==============================================================================*/
    
    /**
     * Adds an alias for a SOAP Actor/Role URI.
     * 
     * @param name   name for the actor; an existing entry for the same name is replaced
     * @param actor SOAP Actor/Role URI
     */
    public void addSOAPActor( String name, String actor )
    {
        nameToLocation.put( name, actor );
        // Older names for the same URI stay in nameToLocation, so several names can resolve to one
        // URI. If a name is moved to a new URI, the old URI still maps back to that name.
        locationToName.put( actor, name );  // overwrites previous
    }
    
    /**
     * Retrieves a name associated with the specified actor.
     * <p>
     * @param actor         SOAP Actor/Role URI
     * @return name of actor, or actor value if no name has been registered.
     */
    public String getName( String actor )
    {
        String name = (String)locationToName.get( actor );
        // A URI with no alias is returned unchanged, so unregistered actors pass through as they
        // are.
        if( name == null )
            name = actor;
        return name;
    }

    /**
     * Retrieves the SOAP Actor/Role URI for the specified alias.
     * <p>
     * @param name          name associated with an actor URI, must not be null
     * @return SOAP Actor/Role URI, or alias if no URI has been registered
     */
    public String getLocation( String name )
    {
        String location = (String)nameToLocation.get( name );
        // An unregistered name is treated as the URI itself.
        if( location == null )
            location = name;
        return location;
    }
}
