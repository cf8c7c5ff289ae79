/*
 * Holds the criteria of a find_service inquiry and matches them against the services of one
 * business or of every business on an IUDDIServer. The criteria are an optional business key,
 * names, categories and tModel keys under a qualifier. getSelector builds an AND of OR or AND
 * groups once and caches it, so set the fields before that first call. invoke loads each candidate
 * business, resolves its service keys, and keeps the services the tree selects. write and read map
 * the fields to and from a find_service element, with the business key carried as an attribute.
 */
package electric.uddi;

import electric.uddi.selectors.AndSelector;
import electric.uddi.selectors.CategorySelector;
import electric.uddi.selectors.ISelector;
import electric.uddi.selectors.NameSelector;
import electric.uddi.selectors.OrSelector;
import electric.uddi.selectors.ServiceTModelSelector;
import electric.uddi.util.UDDIUtil;
import electric.util.array.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * FindServices represents a UDDI find_service command.  This class 
 * may be used to create find_service commands programatically in lieu of 
 * constructing raw UDDI XML.
 */

public final class FindServices implements IInquiryCommand, ISubscriptionFilter
  {
  /**
   * A null or empty key means every business on the server is searched.
   */
  private String       businessKey;
  private Name[]       names;
  private Category[]   categories;
  private String[]     tModelKeys;
  private Qualifier    qualifier   = Qualifier.DEFAULT;
  /**
   * Cached selector tree. It is transient, so it is rebuilt on first use after deserialization.
   */
  private transient AndSelector selector;

  /* constructor */
  public FindServices()
    {
    }

  /* constructor */
  public FindServices( String businessKey, Name[] names, Category[] categories, String[] tModelKeys, Qualifier qualifier )
    {
    this.businessKey = businessKey;
    this.names       = names;
    this.categories  = categories;
    this.tModelKeys  = tModelKeys;
    // A null qualifier falls back to the default, so later calls can use it without a null check.
    this.qualifier   = qualifier != null ? qualifier : Qualifier.DEFAULT;
    }

  public String toString()
    {
    return UDDIUtil.toString( this );
    }

  /*
   * property methods
   */
  
  public String getBusinessKey()
    {
    return businessKey;
    }

  public void setBusinessKey( String businessKey )
    {
    this.businessKey = businessKey;
    }

  public Name[] getNames()
    {
    return names;
    }

  public void setNames( Name[] names )
    {
    this.names = names;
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
    // Counts the non-null criteria. Categories plus tModel keys gives a count of 2 and so "2.0",
    // and a single names array with two entries also yields "2.0". The business key never affects
    // the version.
    int count = 0;
    if( names != null )       count++;
    if( categories  != null ) count++;
    if( tModelKeys  != null ) count++;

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
   * invokes the find_service command 
   *
   * @param  authorization the authroization ticket
   * @return a ServiceInfos response
   */

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
    {
    // The tree is built or fetched once before the scan, and the same instance is used for every
    // service.
    ISelector  selector = getSelector();
    
    // iterate over the given business key, or over all of the business keys
    // in this server when none is given
    Enumeration en = null;
    // A non-empty key is wrapped in a one-element enumeration, so the loop below handles both the
    // single-business case and the all-businesses case.
    if( businessKey != null && businessKey.length() != 0 )
      {
      Vector vector = new Vector();
      vector.addElement( businessKey );
      en = vector.elements();
      }
    else
      {
      en = server.getBusinessKeys();
      }
    
    ServiceInfo[] serviceInfos = new ServiceInfo[0];
    while( en.hasMoreElements() )
      {
      String businessKey = (String)en.nextElement();

      Business business = server.readBusiness( businessKey );
      String[] serviceKeys = business.getServiceKeys();
      for( int i=0; i<serviceKeys.length; i++ )
        {
        // Each service is loaded in full before it is tested. Matches are collected in business
        // order and then in service-key order, and an empty result is an empty ServiceInfos.
        Service service = server.readService( serviceKeys[i] );
        if( selector.selects( server, service ) )
          {
          ServiceInfo info = new ServiceInfo( service );
          serviceInfos      = (ServiceInfo[])ArrayUtil.addElement( serviceInfos, info );
          }
        }
      }

    return new ServiceInfos( serviceInfos, false );
    }

  
  /*
   * ISubscriptionFilter interface
   */
  
  public synchronized ISelector getSelector()
    {
    // The method is synchronized and the first tree built is reused, so later changes to the
    // fields are not seen.
    if( selector != null )
      return selector;
    
    // Each present group is one child of this AND, and a null or empty array adds no constraint.
    selector = new AndSelector();
    
    // names
    
    if( names != null && names.length > 0 )
      {
      // A service passes the names group if any listed name matches under the qualifier's rules.
      OrSelector namesSelector = new OrSelector();
      for( int i=0; i<names.length; i++ )
        namesSelector.addSelector( new NameSelector( names[i], qualifier ) );
      
      selector.addSelector( namesSelector );
      }
    
    // categories: comparison strategy 3 lets any of them match
    
    if( categories != null )
      {
      // Categories are AND'ed unless the strategy is 3, which switches them to OR. With categories
      // X and Y, strategy 3 accepts a service carrying either one, and any other strategy needs
      // both.
      if( categories.length > 0 )
        if( qualifier.getComparisonStrategy() == 3 )
          {
          OrSelector categorySelector = new OrSelector();
          for( int i=0; i<categories.length; i++ )
            categorySelector.addSelector( new CategorySelector( categories[i] ) );
          
          selector.addSelector( categorySelector );
          }
        else
          {
          AndSelector categorySelector = new AndSelector();
          for( int i=0; i<categories.length; i++ )
            categorySelector.addSelector( new CategorySelector( categories[i] ) );
          
          selector.addSelector( categorySelector );
          }
      }
    
    // tModels
    
    if( tModelKeys != null )
      {
      if( tModelKeys.length > 0 )
        {
        // tModel keys follow the same rule, checked against the service through
        // ServiceTModelSelector.
        if( qualifier.getComparisonStrategy() == 3 )
          {
          OrSelector tModelSelector = new OrSelector();
          for( int i=0; i<tModelKeys.length; i++ )
            tModelSelector.addSelector( new ServiceTModelSelector( tModelKeys[i] ) );
          
          selector.addSelector( tModelSelector );
          }
        else
          {
          AndSelector tModelSelector = new AndSelector();
          for( int i=0; i<tModelKeys.length; i++ )
            tModelSelector.addSelector( new ServiceTModelSelector( tModelKeys[i] ) );
          
          selector.addSelector( tModelSelector );
          }
        }
      }

    return selector;
    }

  /*
   * XML marshalling
   */
  
  public void write( IWriter out ) throws IOException
    {
    // The business key is written as an attribute, and only when it is non-null.
    IWriter writer = out.writeElement( "find_service" );

    if (businessKey != null)
        writer.writeAttribute( "businessKey", businessKey );

    qualifier.write( writer );

    // Names are validated before being written and are skipped when the array is empty. Categories
    // and tModel keys are written whenever they are non-null.
    if( names != null && names.length > 0 )
      {
      Name.validate( names );
      Name.writeList( writer, names );
      }

    if( categories != null )
      Category.writeList( writer, categories );

    if( tModelKeys != null )
      TModel.writeKeyList( writer, tModelKeys );
    }

  public void read( IReader input ) throws IOException
    {
    // The business key comes from an attribute to match write. Each later field is read only when
    // its element is present.
    businessKey = input.readAttributeValue( "businessKey" );
    qualifier     = Qualifier.readQualifier( input );

    if( input.getReaders( "name" ).length > 0 )
      {
      names = Name.readList( input );
      Name.validate( names );
      }
    
    IReader reader;
    if( (reader = input.getReader( "categoryBag" )) != null )
      categories  = Category.readList( reader );

    if( (reader = input.getReader( "tModelBag" )) != null )
      tModelKeys = TModel.readKeyList( reader );
    }
  }
