package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.array.ArrayUtil;
import electric.util.named.INamed;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
 * Full details of a UDDI Business entity. A service provider registers business
 * information with a UDDI registry as a BusinessEntity structure. This
 * structure contains all the information managed about a Business
 *  
 */

public class Business implements ISerializable, INamed, ICategorized, IIdentified, IUDDIConstants
{
  private String        businessKey       = "";
  private Name[]        names             = new Name[0];
  private Service[]     services          = new Service[0];
  private DiscoveryURL[]    discoveryURLs     = new DiscoveryURL[0];
  private Description[] descriptions      = new Description[0];
  private Contact[]     contacts          = new Contact[0];
  private Identifier[]  identifiers       = new Identifier[0];
  private Category[]    categories        = new Category[0];
  private String        authorizedName;
  private String        siteOperator;  
 
  public Business()
  {}
  
  public Business( String businessName )
  {
    addName( new Name( businessName ) );
  }  
  
  public Business( Name businessName )
  {
    addName( businessName );
  }
    
  /**
   * The copy shares the same arrays and element objects as the source. Adding or removing later
   * replaces only this object's array. Changing an element, such as calling setBusinessKey and so
   * rewriting the shared services' keys, shows in both objects.
   */
  public Business( Business business )
  {
    businessKey = business.businessKey;
    names      = business.names;
    services   = business.services ;
    authorizedName  = business.authorizedName;
    siteOperator    = business.siteOperator;
    discoveryURLs   = business.discoveryURLs;
    descriptions    = business.descriptions;
    contacts        = business.contacts;
    identifiers     = business.identifiers;
    categories      = business.categories;
  }
  
  
  /**
   * Renders the full form as XML text, with complete service details and the authorizedName and
   * operator attributes. A write failure returns the exception text instead of throwing.
   */
  public String toString()
  {
    try
    {
      IWriter writer = new LiteralWriter( new Element( "Business" ) );
      write( writer, true, false );
      return writer.getElement().toString();
    }
    catch ( IOException e )
    {
      return e.toString();
    }
  }
  
  /**
   * Two businesses are equal when their business keys match; names, services and all other
   * contents are ignored. If this object's key has been set to null, this throws
   * NullPointerException.
   */
  public boolean equals( Object obj )
  {
    if ( !(obj instanceof Business) )
    {
      return false;
    }
    
    Business target = (Business) obj;
    return businessKey.equals( target.getBusinessKey() );
  }
  
  /**
   * Sets the unique key assigned by the UDDI registry to this business
   */

  public void setBusinessKey( String businessKey )
  {
    this.businessKey = businessKey;
    
    // The key is pushed down to every current service so that each one names its owning business;
    // services added later get it from addService.
    for ( int i = 0; i < services.length; i++ )
    {
      services[i].setBusinessKey( businessKey );
    }
  }
  
  /**
   * Returns a unique identifier used in all Business related UDDI API calls to identify
   * this BusinessEntity. this identifier is assigned by UDDI registry   */

  public String getBusinessKey()
  {
    return businessKey;
  }
  
  /**
   * Returns the list of friendly names of this business
   */

  public Name[] getNames()
  {
    return names;
  }
  
  /**
   * Sets the list of friendly names of this business
   */

  public void setNames( Name[] names )
  {
    this.names = names;
  }

  
  /**
   * Adds a non-unique, human readable string that names the
   * business to this business
   */  

  public void addName( Name name )
  {
    names = (Name[]) ArrayUtil.addElement( names, name );
  }
  
  /**
   * Removes a friendly human readable string which names the business
   * from this business
   */

  public void removeName( Name name )
  {
    names = (Name[]) ArrayUtil.removeElement( names, name );
  }
  

  /**
   * Returns a friendly human readable string which names the business
   */

  public String getName()
  {
    // Only the first name is returned; null when the business has no names.
    return names.length == 0 ? null : names[0].getText();
  }


  /**
   * Sets the friendly human readable name for this business
   */
  
  public void setName( String name )
  {
    // Replaces all existing names, including language-tagged ones, with a single name.
    names = new Name[] { new Name( name ) };
  }

  /**
   * Sets the authorized name of the publisher of this business.
   */

  public void setAuthorizedName( String authorizedName )
  {
    this.authorizedName = authorizedName;
  }

  /**
   * Returns the authorized name of the publisher of this business.
   */

  public String getAuthorizedName()
  {
    return authorizedName;
  }

  /**
   * Sets the name of the UDDI registry operator for this business
   */

  public void setOperator( String operator )
  {
    siteOperator = operator;
  }

  /**
   * Returns the name of the UDDI registry operator for this business
   */

  public String getOperator()
  {
    return siteOperator;
  }

 /**
  * Returns a set of descriptive language-specific strings that describe the
  * purpose or functionality of this business. Multiple descriptions are allowed
  * to provide the same description in multiple languages.
  */

  public Description[] getDescriptions()
  {
    return descriptions;
  }
  
  /**
   * Sets the set of descriptive language-specific strings of this business.
   */

  public void setDescriptions( Description[] descriptions )
  {
    this.descriptions = descriptions;
  }

 /**
  * Adds another description to this business 
  */

  public void addDescription( Description description )
  {
    descriptions = (Description[]) ArrayUtil.addElement( descriptions, description );
  }
  
  /**
   * Removes a description from this business
   */

  public void removeDescription( Description description )
  {
    descriptions = (Description[]) ArrayUtil.removeElement( descriptions, description );
  }

 /**
  * Adds a URL from which information about the business can be retrieved. 
  */

  public void addDiscoveryURL( DiscoveryURL url )
  {
    discoveryURLs = (DiscoveryURL[]) ArrayUtil.addElement( discoveryURLs, url );
  }
  
  /**
   * Removes a discovery URL from this business
   */

  public void removeDiscoveryURL( DiscoveryURL url )
  {
    discoveryURLs = (DiscoveryURL[]) ArrayUtil.removeElement( discoveryURLs, url );
  }
  
  /**
   * Returns one or more URLs from which information about the business can be retrieved.
   */

  public DiscoveryURL[] getDiscoveryURLs()
  {
    return discoveryURLs;
  }


  /**
   * Adds a contact person to this business. Contacts contain information about people
   * who can be contacted for purposes associated with this business
   */

  public void addContact( Contact contact )
  {
    contacts = (Contact[]) ArrayUtil.addElement( contacts, contact );
  }
  
  /**
   * Removes a contact person from this business
   */

  public void removeContact( Contact contact )
  {
    contacts = (Contact[]) ArrayUtil.removeElement( contacts, contact );
  }

  /**
   * Returns the set of points of contact for this business.
   */

  public Contact[] getContacts()
  {
    return contacts;
  }

  /**
   * Sets the points of contact for this business
   */
  
  public void setContacts( Contact[] contacts )
  {
    this.contacts = contacts;
  }
  
  /**
   * Adds a service to this business, replacing any service with the same key,
   * and sets the service's business key to this business's key.
   */

  public void addService( Service service )
  {
    // Removing any service with the same key first keeps service keys unique within this business.
    // removeService and getService rely on that when they stop at the first match. If services is
    // not empty, a null service key throws NullPointerException here.
    removeService( service.getServiceKey() );
    service.setBusinessKey( businessKey );
    services = (Service[]) ArrayUtil.addElement( services, service );
  }
  
  /**
   * Removes a service description from this business
   */

  public void removeService( Service service )
  {
    removeService( service.getServiceKey() );
  }

  /**
   * Removes a service description from this business
   */

  public void removeService( String key )
  {
    // Stops at the first match, since addService allows only one service per key. An unknown key
    // leaves the array unchanged. A null key throws NullPointerException unless the array is
    // empty.
    for ( int i = 0; i < services.length; i++ )
    {
      if ( key.equals( services[i].getServiceKey() ) )
      {
        services = (Service[]) ArrayUtil.removeElementAt( services, i );
        return;
      }
    }    
  }
  
  /**
   * Returns all the services belonging to this business
   */
  
  public Service[] getServices()
  {
    return services;
  }
  
  /**
   * Returns all the keys of services belonging to this business
   */

  public String[] getServiceKeys()
  {
    String[] keys = new String[ services.length ];
    
    for ( int i = 0; i < services.length; i++ )
    {
      keys[ i ] = services[ i ].getServiceKey();
    }

    return keys;
  }
  
  /**
   * Returns the service specified by the serviceKey from this business or null
   */
  
  public Service getService( String serviceKey )
  {
    for ( int i = 0; i < services.length; i++ )
    {
      // Searches in array order and returns null when no service has the key. A null key throws
      // NullPointerException unless the array is empty.
      if ( serviceKey.equals( services[i].getServiceKey() ) )
      {
        return services[i];
      }
    }
    
    return null;
  }

  /**
   * Sets the list of service descriptions of this business
   */

  public void setServices( Service[] services )
  {
    // Unlike addService, this stores the services as given: their business keys are not updated
    // and repeated keys are not removed.
    this.services = services;
  }

  /**
   * Adds an identifier to this business.
   */

  public void addIdentifier( Identifier identifier )
  {
    identifiers = (Identifier[]) ArrayUtil.addElement( identifiers, identifier );
  }
  
  /**
   * Removes a identifier from this business
   */

  public void removeIdentifier( Identifier identifier )
  {
    identifiers = (Identifier[]) ArrayUtil.removeElement( identifiers, identifier );
  }

  /**
   * Returns the set of identifiers of this business.
   */

  public Identifier[] getIdentifiers()
  {
    return identifiers;
  }

  /**
   * Sets the list of identifiers of this business
   */

  public void setIdentifiers( Identifier[] identifiers )
  {
    this.identifiers = identifiers;
  }

  /**
   * Adds a category to this business.
   */

  public void addCategory( Category category )
  {
    categories = (Category[]) ArrayUtil.addElement( categories, category );
  }
  
  /**
   * Removes a category from this business
   */

  public void removeCategory( Category category )
  {
    categories = (Category[]) ArrayUtil.removeElement( categories, category );
  }

  /**
   * Returns the set of categorizations of this business.
   */

  public Category[] getCategories()
  {
    return categories;
  }

  /**
   * Sets the list of categorizations of this business
   */

  public void setCategories( Category[] categories )
  {
    this.categories = categories;
  }  
  
  public void write( IWriter writer ) throws IOException
  {
    write( writer, false, false );
  }

  /**
   * Writes this business; full writes complete service details instead of
   * only keys and names, brief omits the authorizedName and operator attributes.
   */

  public void write( IWriter writer, boolean full, boolean brief ) throws IOException
  {
    // Child elements are written in the sequence the UDDI businessEntity schema defines:
    // discoveryURLs, name, description, contacts, businessServices, identifierBag, categoryBag. A
    // registry may reject a document with another order.
    IWriter bizNode = writer.writeElement( "businessEntity" );
  
    // businessKey is always written, even when it is empty, as for a business that has not been
    // registered yet.
    bizNode.writeAttribute( "businessKey", businessKey );
    
    // Brief output leaves out the publisher and operator attributes; they are also skipped
    // whenever they are unset.
    if ( !brief && authorizedName != null )
    {
      bizNode.writeAttribute( "authorizedName", authorizedName );
    }

    if ( !brief && siteOperator != null )
    {
      bizNode.writeAttribute( "operator", siteOperator );
    }
  
    //<discoveryURLs>
    if ( discoveryURLs.length > 0 )
    {
      IWriter node = bizNode.writeElement( "discoveryURLs" );
      
      for ( int i = 0; i < discoveryURLs.length; i++ )
      { 
        discoveryURLs[i].write( node );
      }
    }

    //<name>
    Name.writeList( bizNode, names );

    //<description>
    Description.writeList( bizNode, descriptions );
    
    // Optional wrapper elements are left out entirely when their list is empty rather than written
    // empty.
    if ( contacts.length > 0 )
    {
      UDDIUtil.writeList( bizNode, "contacts", contacts );
    }
    
    if ( services.length > 0 )
    {
      // This local variable hides the services field, so the loop below must use this.services to
      // reach the array.
      IWriter services = bizNode.writeElement( "businessServices" );
      
      for ( int i = 0; i < this.services.length; i++ )
      {
        // Full output writes each service's complete description; otherwise each service is
        // reduced to its key and name.
        if ( full )
        {
          this.services[i].write( services, true );
        }
        else
        {
          IWriter service = services.writeElement( "businessService" );
          service.writeAttribute( "serviceKey", this.services[i].getServiceKey() );
          service.writeString( "name", this.services[i].getName() );
        }
      }
    }
    
    if ( identifiers.length > 0 )
    {
      Identifier.writeList( bizNode, identifiers );
    }

    if ( categories.length > 0 )
    {
      Category.writeList( bizNode, categories );
    }
  }

  public void read( IReader reader ) throws IOException
  {
    // businessKey must be read before the services below, because addService stamps the current
    // key onto each service it adds.
    businessKey  = reader.readAttributeValue( "businessKey" );
    authorizedName    = reader.readAttributeValue( "authorizedName" );
    siteOperator       = reader.readAttributeValue( "operator" );
    names        = Name.readList( reader );
    discoveryURLs = (DiscoveryURL[]) UDDIUtil.readList( reader.getReader( "discoveryURLs" ), discoveryURLClass != null ? discoveryURLClass : (discoveryURLClass = loadClass( "electric.uddi.DiscoveryURL" ) ) );
    descriptions = Description.readList( reader );
    contacts = (Contact[]) UDDIUtil.readList( reader.getReader( "contacts" ), contactClass != null ? contactClass : (contactClass = loadClass( "electric.uddi.Contact" ) ) );
    // The services are read into a local array and added one at a time, so each one gets this
    // business's key and a later service with a repeated key replaces the earlier one. The
    // services field is not cleared first, so services already held stay unless a read one has the
    // same key.
    Service[] services =  (Service[]) UDDIUtil.readList( reader.getReader( "businessServices" ), serviceClass != null ? serviceClass : (serviceClass = loadClass( "electric.uddi.Service" ) ) );
    //make sure services know what their businessKey is
    for ( int i = 0; i < services.length; i++ )
    {
      addService( services[i] );
    }
    identifiers = (Identifier[]) UDDIUtil.readList( reader.getReader( "identifierBag" ), identifierClass != null ? identifierClass : (identifierClass = loadClass( "electric.uddi.Identifier" ) ) );
    categories = (Category[]) UDDIUtil.readList( reader.getReader( "categoryBag" ), categoryClass != null ? categoryClass : (categoryClass = loadClass( "electric.uddi.Category" ) ) );
  }

  /**
   * Classes for readList are looked up on first use and cached. Concurrent first calls may each
   * look one up, and they resolve to the same class.
   */
  static Class discoveryURLClass;
  static Class contactClass;
  static Class serviceClass;
  static Class identifierClass;
  static Class categoryClass;

  /**
   * A missing class is rethrown as NoClassDefFoundError, an unchecked error, so read does not
   * report it as an IOException.
   */
  static Class loadClass( String className )
  {
    try
    {
      return Class.forName( className );
    }
    catch ( ClassNotFoundException e )
    {
      throw new NoClassDefFoundError( e.getMessage() );
    } 
  }
}
