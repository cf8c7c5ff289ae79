/*
 * Holds the criteria of a find_business inquiry and matches them against the businesses an
 * IUDDIServer enumerates. The criteria are names, identifiers, categories, tModel keys and
 * discovery URLs, all read under a qualifier. getSelector turns the criteria into a tree of AND
 * and OR selectors the first time it is called and then caches it, so set every criterion before
 * that first call. invoke then follows one of two paths: a plain scan that wraps each matching
 * business in a BusinessInfo, or a service-subset scan that also lists the business's services
 * that match the requested categories. write and read map the same fields to and from a
 * find_business element, and getVersion reports whether the criteria need UDDI 2.0.
 */
package electric.uddi;

import electric.uddi.selectors.AndSelector;
import electric.uddi.selectors.BusinessTModelSelector;
import electric.uddi.selectors.CategorySelector;
import electric.uddi.selectors.CombinedCategorySelector;
import electric.uddi.selectors.DiscoveryURLSelector;
import electric.uddi.selectors.ISelector;
import electric.uddi.selectors.IdentifierSelector;
import electric.uddi.selectors.NameSelector;
import electric.uddi.selectors.OrSelector;
import electric.uddi.selectors.ServiceCategorySelector;
import electric.uddi.util.UDDIUtil;
import electric.util.array.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;
import java.util.Enumeration;

/**
 * FindBusinesses represents a UDDI find_business command.  This class may be used
 * to create find_business commands programatically in lieu of constructing raw
 * UDDI XML.
 */

public final class FindBusinesses implements IInquiryCommand, ISubscriptionFilter
  {
  private Name[]         names;
  private Identifier[]   identifiers;
  private Category[]     categories;
  private String[]       tModelKeys;
  private DiscoveryURL[] discoveryURLs;
  /**
   * Starts as Qualifier.DEFAULT so that invoke, getSelector and write can call its methods even
   * when the no-argument constructor was used.
   */
  private Qualifier      qualifier      = Qualifier.DEFAULT;
  /**
   * Root of the cached selector tree that getSelector builds. It is transient, so after Java
   * deserialization it is null and the next getSelector call rebuilds it from the fields.
   */
  private transient AndSelector selector;
  
  /* constructor */
  public FindBusinesses()
    {
    }
  
  /* constructor */
  public FindBusinesses( Name[] names, Identifier[] identifiers, Category[] categories, String[] tModelKeys, DiscoveryURL[] discoveryURLS, Qualifier qualifier )
    {
    this.names          = names;
    this.identifiers    = identifiers;
    this.categories     = categories;
    this.tModelKeys     = tModelKeys;
    this.discoveryURLs  = discoveryURLS;
    // A null qualifier is replaced by the default, which keeps the field non-null for every later
    // call.
    this.qualifier      = qualifier != null ? qualifier : Qualifier.DEFAULT;
    }
  
  public String toString()
    {
    return UDDIUtil.toString( this );
    }
  
  /*
   * property accessor methods
   */
  
  public Name[] getNames()
    {
    return names;
    }
  
  public void setNames( Name[] names )
    {
    this.names = names;
    }
  
  public Identifier[] getIdentifiers()
    {
    return identifiers;
    }
  
  public void setIdentifiers( Identifier[] identifiers )
    {
    this.identifiers = identifiers;
    }
  
  public Category[] getCategories()
    {
    return categories;
    }
  
  public void setCategories( Category[] categories )
    {
    this.categories = categories;
    }
  
  public String[] getTModelKeys()
    {
    return tModelKeys;
    }
  
  public void setTModelKeys( String[] tModelKeys )
    {
    this.tModelKeys = tModelKeys;
    }
  
  public DiscoveryURL[] getDiscoveryURLs()
    {
    return discoveryURLs;
    }
  
  public void setDiscoveryURLs( DiscoveryURL[] discoveryURLs )
    {
    this.discoveryURLs = discoveryURLs;
    }
  
  public Qualifier getQualifier()
    {
    return qualifier;
    }
  
  public void setQualifier( Qualifier qualifier )
    {
    this.qualifier = qualifier;
    }
  
  /**
   * determines the minimum version of the UDDI specification needed to invoke
   * this command
   *
   * @return the minimum UDDI version needed to invoke this command
   */
  
  public String getVersion()
    {
    // Counts the criteria arrays that are non-null, and an empty array counts as present. Names
    // plus categories gives a count of 2 and so "2.0". Names alone with one entry gives "1.0", but
    // the same names array with two entries gives "2.0".
    int count = 0;
    if( names != null      )   count++;
    if( identifiers != null )   count++;
    if( categories  != null )   count++;
    if( tModelKeys  != null )   count++;
    if( discoveryURLs != null ) count++;
    
    return count > 1 || (names != null && names.length > 1) ? "2.0" : "1.0";
    }
  
  /**
   * determines whether authorization is required in order to invoke this
   * command.
   *
   * @return true if authorization required
   */
  
  public boolean needsAuthorization()
    {
    return false;
    }
  
  /**
   * invokes the find_business command
   *
   * @param  authorization the authroization ticket
   * @return a BusinessInfos response
   */
  
  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
    {
    // The qualifier's service-subset flag picks the scan, and only the subset scan attaches
    // service lists to the results.
    if( qualifier.getServiceSubset() )
      return findBusinessesUsingServiceSubset( server );
    else
      return findBusinesses( server );
    }
  
  // return the businesses conforming to the selector
  
  private BusinessInfos findBusinesses( IUDDIServer server ) throws UDDIException
    {
    // Every business the server enumerates is tested against the cached selector, and matches are
    // appended in enumeration order. When nothing matches, the result is an empty BusinessInfos,
    // not null.
    ISelector         selector   = getSelector();
    BusinessInfo[]    businessInfos = new BusinessInfo[0];
    
    Enumeration en = server.getBusinesses();
    while( en.hasMoreElements() )
      {
      Business business = (Business)en.nextElement();
      if( selector.selects( server, business ) )
        {
        BusinessInfo info = new BusinessInfo( business );
        businessInfos = (BusinessInfo[])ArrayUtil.addElement( businessInfos, info );
        }
      }
    
    return new BusinessInfos( businessInfos, false );
    }
  
  // return only the businesses who have at least one service hingings off the
  // specified categories.  only the matching services should be returned
  
  private BusinessInfos findBusinessesUsingServiceSubset( IUDDIServer server ) throws UDDIException
    {
    // The business-level test uses the full selector tree. With the service-subset flag set, that
    // tree holds ServiceCategorySelector entries unless combining category bags takes precedence.
    ISelector         selector       = getSelector();
    BusinessInfo[]    businessInfos  = new BusinessInfo[0];
    
    // create a selector based on the categories
    OrSelector selectorCategories = new OrSelector();
    for( int i=0; i<categories.length; i++ )
      selectorCategories.addSelector( new CategorySelector( categories[i] ) );
    
    Enumeration en = server.getBusinesses();
    while( en.hasMoreElements() )
      {
      Business business = (Business)en.nextElement();
      if( selector.selects( server, business ) )
        {
        // collect the matching services
        ServiceInfo[] serviceInfos = new ServiceInfo[0];
        // Each service key is resolved through the server one at a time, so a business with n
        // services costs n readService calls.
        String[] serviceKeys = business.getServiceKeys();
        for( int i=0; i<serviceKeys.length; i++ )
          {
          Service service = server.readService( serviceKeys[i] );
          if( selectorCategories.selects( null, service ) )
            {
            ServiceInfo info = new ServiceInfo( service );
            serviceInfos = (ServiceInfo[])ArrayUtil.addElement( serviceInfos, info );
            }
          }
        
        // The business is added once it passes the selector, even if none of its services matched
        // the category OR. In that case its service list is empty.
        BusinessInfo info = new BusinessInfo( business, serviceInfos );
        businessInfos = (BusinessInfo[])ArrayUtil.addElement( businessInfos, info );
        }
      }
    
    return new BusinessInfos( businessInfos, false );
    }
  
  
  /*
   * ISubscriptionFilter interface
   */
  
  public synchronized ISelector getSelector()
    {
    // Returns the cached tree. The method is synchronized, so callers on different threads share
    // one tree instead of building two.
    if( selector != null )
      return selector;
    
    // Each criterion group that is present becomes one child of this AND, so a business must
    // satisfy every group. A null or empty array adds no child and therefore no constraint.
    selector = new AndSelector();
    
    // names
    
    if( names != null && names.length > 0 )
      {
      // A business matches the names group if any one name matches. Each NameSelector gets the
      // qualifier, which governs how the name is compared.
      OrSelector namesSelector = new OrSelector();
      for( int i=0; i<names.length; i++ )
        namesSelector.addSelector( new NameSelector( names[i], qualifier ) );
      
      selector.addSelector( namesSelector );
      }
    
    // identifiers: comparison strategy 1 requires all of them to match
    
    if( identifiers != null && identifiers.length > 0 )
      {
      // Identifiers default to OR and only strategy 1 switches them to AND. With identifiers A and
      // B, strategy 1 needs both on the business, and any other strategy needs either one.
      if( qualifier.getComparisonStrategy() == 1 )
        {
        AndSelector identifierSelector = new AndSelector();
        for( int i=0; i<identifiers.length; i++ )
          identifierSelector.addSelector( new IdentifierSelector( identifiers[i] ) );
        
        selector.addSelector( identifierSelector );
        }
      else
        {
        OrSelector identifierSelector = new OrSelector();
        for( int i=0; i<identifiers.length; i++ )
          identifierSelector.addSelector( new IdentifierSelector( identifiers[i] ) );
        
        selector.addSelector( identifierSelector );
        }
      }
    
    // categories: comparison strategy 3 lets any of them match
    
    if( categories != null )
      {
      // Categories work the other way round from identifiers: they default to AND and only
      // strategy 3 switches them to OR. Inside each group, combining category bags takes
      // precedence over service subset, which takes precedence over the plain category match.
      if( categories.length > 0 )
        if( qualifier.getComparisonStrategy() == 3 )
          {
          OrSelector categorySelector = new OrSelector();
          for( int i=0; i<categories.length; i++ )
            {
            if( qualifier.getCombineCategoryBags() )
              categorySelector.addSelector( new CombinedCategorySelector( categories[i] ) );
            else if( qualifier.getServiceSubset() )
              categorySelector.addSelector( new ServiceCategorySelector( categories[i] ) );
            else
              categorySelector.addSelector( new CategorySelector( categories[i] ) );
            }
          
          selector.addSelector( categorySelector );
          }
        else
          {
          AndSelector categorySelector = new AndSelector();
          for( int i=0; i<categories.length; i++ )
            {
            if( qualifier.getCombineCategoryBags() )
              categorySelector.addSelector( new CombinedCategorySelector( categories[i] ) );
            else if( qualifier.getServiceSubset() )
              categorySelector.addSelector( new ServiceCategorySelector( categories[i] ) );
            else
              categorySelector.addSelector( new CategorySelector( categories[i] ) );
            }
          
          selector.addSelector( categorySelector );
          }
      }
    
    // tModels
    
    if( tModelKeys != null )
      {
      if( tModelKeys.length > 0 )
        {
        // tModel keys follow the same strategy-3 rule as categories, and each key is checked
        // through BusinessTModelSelector.
        if( qualifier.getComparisonStrategy() == 3 )
          {
          OrSelector tModelSelector = new OrSelector();
          for( int i=0; i<tModelKeys.length; i++ )
            tModelSelector.addSelector( new BusinessTModelSelector( tModelKeys[i] ) );
          
          selector.addSelector( tModelSelector );
          }
        else
          {
          AndSelector tModelSelector = new AndSelector();
          for( int i=0; i<tModelKeys.length; i++ )
            tModelSelector.addSelector( new BusinessTModelSelector( tModelKeys[i] ) );
          
          selector.addSelector( tModelSelector );
          }
        }
      }
    
    /* discoveryURLs */
    
    if( discoveryURLs != null )
      if( discoveryURLs.length > 0 )
        {
        // Discovery URLs are always OR'ed, whatever the comparison strategy, so any one listed URL
        // is enough.
        OrSelector discoveryURLSelector = new OrSelector();
        for( int i=0; i<discoveryURLs.length; i++ )
          discoveryURLSelector.addSelector( new DiscoveryURLSelector( discoveryURLs[i] ) );
        
        selector.addSelector( discoveryURLSelector );
        }
    
    return selector;
    }
  
  
  /*
   * XML marshalling
   */
  
  public void write( IWriter out ) throws IOException
    {
    // Everything is written inside a find_business element, with the qualifier first and then each
    // list whose field is non-null. Empty arrays are still written.
    IWriter writer = out.writeElement( "find_business" );
    
    qualifier.write( writer );
    
    if( names != null )
      Name.writeList( writer, names );
    
    if( identifiers != null )
      Identifier.writeList( writer, identifiers );
    
    if( categories != null )
      Category.writeList( writer, categories );
    
    if( tModelKeys != null )
      TModel.writeKeyList( writer, tModelKeys );
    
    if( discoveryURLs != null )
      DiscoveryURL.writeList( writer, discoveryURLs );
    }
  
  public void read( IReader input ) throws IOException
    {
    // The qualifier is read first. Names are read only when at least one name child exists, and
    // they are validated straight away.
    qualifier = Qualifier.readQualifier( input );
    
    if( input.getReaders( "name" ).length > 0 )
      {
      names = Name.readList( input );
      Name.validate( names );
      }
    
    IReader reader;
    // Each bag is read only when its container element is present. If it is absent, the field
    // keeps its value, so a fresh instance stays null and getVersion does not count it.
    if( (reader = input.getReader( "identifierBag" )) != null )
      identifiers = Identifier.readList( reader );
    
    if( (reader = input.getReader( "categoryBag" )) != null )
      categories = Category.readList( reader );
    
    if( (reader = input.getReader( "tModelBag" )) != null )
      tModelKeys = TModel.readKeyList( reader );
    
    if( (reader = input.getReader( "discoveryURLs" )) != null )
      discoveryURLs = DiscoveryURL.readList( reader );
    }
  }
