package electric.soap;

import electric.glue.IGLUELoggingConstants;
import electric.soap.wsdl.WSDLTagData;
import electric.util.license.Enabler;
import electric.util.log.Log;
import electric.wsdl.WSDL;
import electric.xml.Element;

/**
 * Describes the types of optimizations that can be made for SOAP messages.
 */

public final class SOAPOptimizations implements IGLUELoggingConstants
{
    private static boolean optimizationsEnabled;
    private static boolean allowEnable = true;

    /**
     * Indicates that calls should be initiated using the default optimizations:
     * type omission, when enabled.
     */
	public static final SOAPOptimizations DEFAULT = new SOAPOptimizations();
	
    /**
     * Indicates that no optimizations should be made when making calls.
     */
	public static final SOAPOptimizations NONE = new SOAPOptimizations();

    /**
     * Indicates that calls should be initiated using the configured optimizations.
     */
	public static final SOAPOptimizations CONFIGURED = new SOAPOptimizations();
  
    private static boolean tagSubstitutionEnabled;
    private static boolean typeOmissionEnabled;
    private static boolean envelopeOmissionEnabled;
    private static boolean hrefInliningEnabled;
    
   	private boolean tagSubstitution;
    private boolean typeOmission;
    private boolean envelopeOmission;
    private boolean hrefInlining;
    private long    hashCode;
    private String  description;
    
    public SOAPOptimizations()
    {
    }
    
    public SOAPOptimizations( String optimizations )
    {
    	// Parses strings in the form built by updateDescription; "href,tag=42,env" sets href
    	// inlining, tag substitution with hash code 42, and envelope omission. Type omission is
    	// never read from the string; it follows the global type omission flag.
    	int index = optimizations.indexOf( "tag" );
    	if( index != -1 )
    	{
    		// skip "tag=" and read the hash code digits
    		index += 4;
    		StringBuffer buffer = new StringBuffer();
    		while( index < optimizations.length() )
    		{
    			char ch = optimizations.charAt( index++ );
    			if( Character.isDigit( ch ) || ( ch == '-' && buffer.length() == 0 ) )
    			{
    				buffer.append( ch );
    			}
    			else
    			{
    				break;
    			}
    		}
    		
    		// This throws NumberFormatException if no digit follows "tag=" or if the digits exceed
    		// long range.
    		hashCode = Long.parseLong( buffer.toString() );
    		setTagSubstitution( true );
    	}
    	if( optimizations.indexOf( "env" ) != -1 )
    		setEnvelopeOmission( true );
    	if( optimizations.indexOf( "href" ) != -1 )
    		setHrefInlining( true );
    	if( typeOmissionEnabled )
    		setTypeOmission( true );

		updateDescription();
    }

    /**
     * Copies all four flags from the given optimizations and replaces only the hash code.
     */
    public SOAPOptimizations( SOAPOptimizations optimizations, long hashCode )
    {
    	this.tagSubstitution = optimizations.tagSubstitution;
    	this.typeOmission = optimizations.typeOmission;
    	this.envelopeOmission = optimizations.envelopeOmission;
    	this.hrefInlining = optimizations.hrefInlining;
    	this.hashCode = hashCode;
    	
    	updateDescription();
    }
    
    public String toString()
    {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append( "SOAPOptimizations( " ).append( getDescription() ).append( ", hashCode=" ).append( hashCode ).append( " )" );
    	return buffer.toString();
    }

    /**
    * Indicates whether any optimizations have been set.
    */
	public boolean hasOptimizations()
	{
		// Type omission is never part of the description, so an instance with only type omission
		// set reports no optimizations.
		return description != null;
	}

    /**
    * Enables or disables tag substitution.
    */
	public void setTagSubstitution( boolean tagSubstitution )
	{
		this.tagSubstitution = tagSubstitution;
		updateDescription();
	}

    public boolean getTagSubstitution()
    {
    	return tagSubstitution;
    }

    /**
    * Enables or disables href inlining.
    */
	public void setHrefInlining( boolean hrefInlining )
	{
		this.hrefInlining = hrefInlining;
		updateDescription();
	}

    public boolean getHrefInlining()
    {
    	return hrefInlining;
    }

    /**
    * Enables or disables envelope omission.
    */
	public void setEnvelopeOmission( boolean envelopeOmission )
	{
		this.envelopeOmission = envelopeOmission;
		updateDescription();
	}

    public boolean getEnvelopeOmission()
    {
    	return envelopeOmission;
    }

    /**
    * Enables or disables type omission.
    */ 
	public void setTypeOmission( boolean typeOmission )
	{
		// Unlike the other setters, this does not update the description, because type omission is
		// never listed in it.
		this.typeOmission = typeOmission;
	}

    public boolean getTypeOmission()
    {
    	return typeOmission;
    }
    
    public void clearOptimizations()
    {
		tagSubstitution = false;
		typeOmission = false;
		envelopeOmission = false;
		hrefInlining = false;
		updateDescription();
    }
    
    /**
     * Returns the comma-separated description of the optimizations, or null if none are set.
     */
	public String getDescription()
	{
		return description;
	} 

	/**
	 * Builds the description in a fixed order: href, tag=hash, env. For example, all three with
	 * hash 42 give "href,tag=42,env", which the string constructor parses back. With none set, the
	 * description stays null.
	 */
	private synchronized void updateDescription()
	{
		description = null;
		if( hrefInlining )
			append( "href" );
		if( tagSubstitution )
			append( "tag=" + hashCode );
		if( envelopeOmission )
			append( "env" );
	} 
	
	private void append( String description )
	{
		if( this.description == null )
			this.description = description;
		else
			this.description = this.description + "," + description;
	}
	
	public long getHashCode()
	{
		return hashCode;
	}
	
    /*=====================================================================
     *
     * Static methods
     *
     *======================================================================*/

	public static void enable()
	{
		// When Enabler.enable() returns false, the flag stays false, so a later call tries again.
		if( optimizationsEnabled )
			return;
		
		// Once disable() has run, enabling is refused permanently.
		if( !allowEnable )
			throw new IllegalStateException( "SOAP Optimizations cannot be enabled once it is disabled" );
		
		optimizationsEnabled = Enabler.enable();
	}

	public static boolean isEnabled()
	{
		return optimizationsEnabled;
	}

	/**
	 * Every static feature setter except disableAllOptimizations must pass this check first.
	 */
	private static void checkOptimizationsEnabled() throws IllegalArgumentException
	{
		if( !optimizationsEnabled )
			throw new IllegalArgumentException( "optimizations are not enabled. this feature is available only in GLUE Professional" );
	}
	
	/**
	 * Disable optimizations globally. Optimizations cannot be enabled again afterwards.
	 */
	public static void disable()
	{
		optimizationsEnabled = false;
		allowEnable = false;
		Log.log( WARNING_EVENT, "SOAP Optimizations feature disabled" );
	}

	/**
	 * Enables or disables tag substitution in the configured optimizations.
	 */
	static public void setTagSubstitutionEnabled( boolean enable )
	{	
		checkOptimizationsEnabled();
		tagSubstitutionEnabled = enable;
		// This changes the shared CONFIGURED instance, so every caller holding CONFIGURED sees the
		// change.
		CONFIGURED.setTagSubstitution( enable );
	}

	static public boolean isTagSubstitutionEnabled( )
	{
		return tagSubstitutionEnabled;
	}

	/**
	 * Enables or disables type omission in the configured and default optimizations.
	 */
	static public void setTypeOmissionEnabled( boolean enable )
	{	
		checkOptimizationsEnabled();
		typeOmissionEnabled = enable;
		CONFIGURED.setTypeOmission( enable );
		// Type omission is the only feature applied to DEFAULT as well.
		DEFAULT.setTypeOmission( enable );
	}

	static public boolean isTypeOmissionEnabled( )
	{
		return typeOmissionEnabled;
	}

	/**
	 * Enables or disables envelope omission in the configured optimizations.
	 */
	static public void setEnvelopeOmissionEnabled( boolean enable )
	{	
		checkOptimizationsEnabled();
		envelopeOmissionEnabled = enable;
		CONFIGURED.setEnvelopeOmission( enable );
	}

	static public boolean isEnvelopeOmissionEnabled( )
	{
		return envelopeOmissionEnabled;
	}

	/**
	 * Enables or disables href inlining in the configured optimizations.
	 */
	static public void setHrefInliningEnabled( boolean enable )
	{	
		checkOptimizationsEnabled();
		hrefInliningEnabled = enable;
		CONFIGURED.setHrefInlining( enable );
	}

	static public boolean isHrefInliningEnabled( )
	{
		return hrefInliningEnabled;
	}

	static public boolean hasServerSideOptimizationsEnabled()
	{
		// Type omission does not count as a server-side optimization.
		return tagSubstitutionEnabled || envelopeOmissionEnabled || hrefInliningEnabled;
	}
	
	/**
	 * Disable all optimizations.
	 */
	public static void disableAllOptimizations()
	{
		tagSubstitutionEnabled = false;
		typeOmissionEnabled = false;
		envelopeOmissionEnabled = false;
		hrefInliningEnabled = false;
		CONFIGURED.clearOptimizations();
		DEFAULT.clearOptimizations();
	}

	/**
	 * Strips out the optimizations that have not been enabled.
	 */
	public void stripDisabled()
	{		
		if( !tagSubstitutionEnabled )
		{
			tagSubstitution = false;
			// The hash code only has meaning with tag substitution, so it is reset to 0 along with
			// the flag.
			hashCode = 0;
		}
		if( !typeOmissionEnabled )
			typeOmission = false;
		if( !envelopeOmissionEnabled )
			envelopeOmission = false;
		if( !hrefInliningEnabled )
			hrefInlining = false;
		
		updateDescription();
	}
	
	/**
	 * Returns a new SOAPOptimizations object from the specified optimizations string,
	 * or DEFAULT if the string is null.
	 */
	static public SOAPOptimizations getSOAPOptimizations( String optimizations )
	{
		// A null string returns the shared DEFAULT instance rather than a copy, so changing the
		// result changes DEFAULT.
		if( optimizations == null )
			return DEFAULT;
		else
			return new SOAPOptimizations( optimizations );
	}
	
	/**
	 * Returns a new SOAPOptimizations object from the specified optimizations element
	 */
	static public SOAPOptimizations getSOAPOptimizations( Element optimizationsElement )
	{
		// Only an attribute value of exactly "1" turns a feature on. The hash code stays 0, and
		// type omission is not read.
		SOAPOptimizations soapOptimizations = new SOAPOptimizations();
		
		// process the tag substitution
		if( "1".equals( optimizationsElement.getAttributeValue( "tag" ) ) )
			soapOptimizations.setTagSubstitution( true );
		
		// process the href inlining
		if( "1".equals( optimizationsElement.getAttributeValue( "href" ) ) )
			soapOptimizations.setHrefInlining( true );
		
		// process the envelope omission
		if( "1".equals( optimizationsElement.getAttributeValue( "env" ) ) )
			soapOptimizations.setEnvelopeOmission( true );
		
		return soapOptimizations;
	}

	/**
	 * Returns a SOAPOptimizations object representing the optimizations enabled on the server-side
	 *  
	 * @return SOAPOptimizations object representing the optimizations enabled on the server-side,
	 * or null if none are enabled
	 */
	public static SOAPOptimizations getServerSideSOAPOptimizations()
	{
		if( !hasServerSideOptimizationsEnabled() )
			return null;
		
		// The hash code is left at 0 here.
		SOAPOptimizations soapOptimizations = new SOAPOptimizations();
		
        if( isTagSubstitutionEnabled() )
        	soapOptimizations.setTagSubstitution( true );
        if( isHrefInliningEnabled() )
        	soapOptimizations.setHrefInlining( true );
        if( isEnvelopeOmissionEnabled() )
        	soapOptimizations.setEnvelopeOmission( true );
        
        return soapOptimizations;
	}

	/**
	 * Writes out the SOAPOptimizations as attributes of the given element.
	 * 
	 * @param optimizationsElement the XML element to write out to
	 */
	public void writeSOAPOptimizations( Element optimizationsElement )
	{
        // Only features that are on are written. Attributes already on the element are never
        // removed, and neither the hash code nor type omission is written.
        if( getTagSubstitution() )
            optimizationsElement.setAttribute( "tag", "1" );
        if( getHrefInlining() )
        	optimizationsElement.setAttribute( "href", "1" );
        if( getEnvelopeOmission() )
        	optimizationsElement.setAttribute( "env", "1" );

	}
	
	public static void checkOptimizations( SOAPOptimizations optimizations, WSDL wsdl ) throws SOAPException 
	{
		// The WSDL is compared only when tag substitution is on.
		if( !optimizations.getTagSubstitution() )
			return;
		
		WSDLTagData tagData = WSDLTagData.getTagData( wsdl );
		// A client hash code that differs from the hash code of the WSDL's tag data causes the
		// call to be rejected.
		if( optimizations.getHashCode() != tagData.getHashCode() )
			throw new SOAPException( "client WSDL does not match server WSDL: reload WSDL or disable tag substitution on the server" );
	}
}
