package electric.uddi;

import electric.uddi.util.UDDIUtil;
import electric.util.array.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;
import java.util.Hashtable;

/**
 * FindRelatedBusinesses represents a UDDI find_relatedBusinesses command.  This
 * class may be used to create find_relatedBusinesses commands programatically in
 * lieu of constructing raw UDDI XML.
 */

public final class FindRelatedBusinesses implements IInquiryCommand, ISubscriptionFilter
  {
  private String     businessKey;
  private Identifier keyedReference;
  /**
   * write dereferences the qualifier, so it must not be set to null.
   */
  private Qualifier  qualifier = Qualifier.DEFAULT;

  /* constructor */
  public FindRelatedBusinesses()
    {
    }

  /* constructor */
  public FindRelatedBusinesses( String businessKey, Identifier keyedReference, Qualifier qualifier )
    {
    this.businessKey    = businessKey;
    this.keyedReference = keyedReference;
    this.qualifier      = qualifier  != null ? qualifier : Qualifier.DEFAULT;
    }

  public String toString()
    {
    return UDDIUtil.toString( this );
    }

  /*
   * property accessor methods
   */

  public String getBusinessKey()
    {
    return businessKey;
    }

  public void setBusinessKey( String businessKey )
    {
    this.businessKey = businessKey;
    }

  public Identifier getKeyedReference()
    {
    return keyedReference;
    }

  public void setKeyedReference( Identifier keyedReference )
    {
    this.keyedReference = keyedReference;
    }

  public Qualifier getQualifier()
    {
    return qualifier;
    }
  
  public void setQualifier( Qualifier qualifier )
    {
    this.qualifier = qualifier != null ? qualifier : Qualifier.DEFAULT;
    }

  /**
   * determines the minimum version of the UDDI specification needed to invoke
   * this command 
   *
   * @return the minimum UDDI version needed to invoke this command
   */

  public String getVersion()
    {
    // Always "2.0", whatever fields are set.
    return "2.0";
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
   * invokes the find_relatedBusinesses command 
   *
   * @param  authorization the authroization ticket
   * @return a RelatedBusinessInfos response
   */

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
    {
    // ensures the business and tmodel exist
    Business business = server.readBusiness( businessKey );
    if( keyedReference != null )
      server.readTModel( keyedReference.getTModelKey() );

    RelatedBusinessInfo[] relatedBusinessInfos = new RelatedBusinessInfo[0];
    // Maps a related business key to its info, so several assertions with the same partner merge
    // into one entry instead of repeating the business.
    Hashtable map = new Hashtable();

    // Only complete assertions count, narrowed to the given keyed reference when one is set.
    Assertion[] assertions = GetAssertions.getAssertions( server, businessKey, "status:complete", keyedReference );
    for( int i=0; i<assertions.length; i++ )
      {
      String relatedKey = assertions[i].getRelatedKey( businessKey );
      RelatedBusinessInfo info = (RelatedBusinessInfo)map.get( relatedKey );
      if( info == null )
        {
        business = server.readBusiness( relatedKey );

        // The first assertion seen for a partner supplies the initial relationship, and later ones
        // are added to it. Entries stay in order of first appearance.
        info = new RelatedBusinessInfo( business, assertions[i].getKeyedReference() );
        relatedBusinessInfos = (RelatedBusinessInfo[])ArrayUtil.addElement( relatedBusinessInfos, info );
        map.put( relatedKey, info );
        }
      else
        {
        info.addRelationship( assertions[i].getKeyedReference() );
        }
      }

    return new RelatedBusinessInfos( relatedBusinessInfos, false );
    }

  /*
   * XML marshalling
   */
  
  public void write( IWriter out ) throws IOException
    {
    IWriter writer = out.writeElement( "find_relatedBusinesses" );
    // The business key is written as a child element before the qualifier; the keyed reference is
    // optional and comes last.
    writer.writeString( "businessKey", businessKey );

    qualifier.write( writer );

    if( keyedReference != null )
      keyedReference.write( writer );
    }

  public void read( IReader input ) throws IOException
    {
    businessKey = input.readString( "businessKey" );

    qualifier = Qualifier.readQualifier( input );

    // keyedReference
    keyedReference = Identifier.readIdentifier( input );
    }
  }
