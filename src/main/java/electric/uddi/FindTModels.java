/*
 * Holds the criteria of a find_tModel inquiry, a single name plus identifiers and categories under
 * a qualifier, and matches them against the tModels an IUDDIServer enumerates. getSelector builds
 * an AND of the criteria groups once and caches it. invoke skips hidden tModels and wraps the rest
 * that match in TModelInfo entries. Any failure that is not a UDDIException is turned into one.
 * write and read map the fields to and from a find_tModel element.
 */
package electric.uddi;

import electric.uddi.selectors.AndSelector;
import electric.uddi.selectors.CategorySelector;
import electric.uddi.selectors.ISelector;
import electric.uddi.selectors.IdentifierSelector;
import electric.uddi.selectors.NameSelector;
import electric.uddi.selectors.OrSelector;
import electric.uddi.util.UDDIUtil;
import electric.util.array.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;
import java.util.Enumeration;

/**
 * FindTModels represents a UDDI find_tModel command.  This class 
 * may be used to create find_tModel commands programatically in lieu of 
 * constructing raw UDDI XML.
 */
 

public final class FindTModels implements IInquiryCommand, ISubscriptionFilter
  {
  /**
   * A single name string, not an array. getSelector wraps it in a Name so it can reuse
   * NameSelector.
   */
  private String          name;
  private Identifier[]    identifiers;
  private Category[]      categories;
  private Qualifier       qualifier     = Qualifier.DEFAULT;
  /**
   * Cached selector tree. It is transient and rebuilt by getSelector when it is null.
   */
  private transient AndSelector selector;
  
  /* constructor */
  public FindTModels()
    {
    }
  
  /* constructor */
  public FindTModels( String name, Identifier[] identifiers, Category[] categories, Qualifier qualifier )
    {
    this.name        = name;
    this.identifiers = identifiers;
    this.categories  = categories;
    // A null qualifier becomes the default, so getSelector and write can dereference it.
    this.qualifier   = qualifier != null ? qualifier : Qualifier.DEFAULT;
    }
  
  public String toString()
    {
    return UDDIUtil.toString( this );
    }
  
  /*
   * property methods
   */
  
  public String getName()
    {
    return name;
    }
  
  public void setName( String name )
    {
    this.name = name;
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
    // Counts the three criteria that are non-null, with no length check, since the name is a
    // single value. A name with identifiers gives "2.0", and a name alone gives "1.0".
    int count = 0;
    if( name != null )        count++;
    if( identifiers != null ) count++;
    if( categories  != null ) count++;
    
    return count > 1 ? "2.0" : "1.0";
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
   * invokes the find_tModel command 
   *
   * @param  authorization the authroization ticket
   * @return a TModelInfos response
   */
  
  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
    {
    // Every tModel the server enumerates goes through the same cached tree. Matches are appended
    // in enumeration order.
    ISelector     selector   = getSelector();
    TModelInfo[]  tModelInfos = new TModelInfo[0];
    try
      {
      Enumeration en = server.getTModels();
      while( en.hasMoreElements() )
        {
        TModel tModel = (TModel)en.nextElement();
        // Hidden tModels are dropped before the selector runs, so no criteria can bring them back.
        if( !tModel.isHidden() )
          if( selector.selects( server, tModel ) )
            {
            TModelInfo info = new TModelInfo( tModel );
            tModelInfos    = (TModelInfo[])ArrayUtil.addElement( tModelInfos, info );
            }
        }
      return new TModelInfos( tModelInfos, false );
      }
    catch( UDDIException e )
      {
      // A UDDIException is rethrown unchanged so callers keep its original form.
      throw e;
      }
    catch( Throwable t )
      {
      // Any other throwable, including a runtime error from a selector, becomes a UDDIException
      // that carries only the throwable's toString text.
      throw new UDDIException( t.toString() );
      }
    }
  

  /*
   * ISubscriptionFilter interface
   */
  
  public synchronized ISelector getSelector()
    {
    // The method is synchronized and returns the first tree built, so set the fields before the
    // first call.
    if( selector != null )
      return selector;
    
    // Each present criterion is one child of this AND. A null name and null or empty arrays add no
    // constraint.
    selector = new AndSelector();
    
    // name
    if( name != null )
      selector.addSelector( new NameSelector( new Name( name ), qualifier ) );
    
    // identifiers: comparison strategy 1 requires all of them to match
    
    if( identifiers != null && identifiers.length > 0 )
      {
      // Identifiers default to OR and only strategy 1 makes them AND. With identifiers A and B,
      // strategy 1 requires both.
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
      // Categories are the reverse of identifiers: they default to AND and only strategy 3
      // switches them to OR.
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
    
    return selector;
    }
    
  /*
   * XML marshalling
   */
  
  public void write( IWriter out ) throws IOException
    {
    // The qualifier is written first, then the name, then each list that is non-null.
    IWriter writer = out.writeElement( "find_tModel" );
    qualifier.write( writer );

    if( name != null )
      writer.writeString( "name", name );

    if( identifiers != null )
      Identifier.writeList( writer, identifiers );

    if( categories != null )
      Category.writeList( writer, categories );
    }

  public void read( IReader input ) throws IOException
    {
    qualifier = Qualifier.readQualifier( input );
    name      = input.readString( "name" );
    
    IReader reader;
    // The identifier and category bags are read only when their element exists. Otherwise the
    // field keeps its current value.
    if( (reader = input.getReader( "identifierBag" )) != null )
      identifiers = Identifier.readList( reader );
    
    if( (reader = input.getReader( "categoryBag" )) != null )
      categories = Category.readList( reader );
    }
  }
