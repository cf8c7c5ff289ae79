/*
 * Answers get_businessDetail by looking up each requested business key through read and returning
 * them as a Businesses reply. The extended variant reuses all of this under another element name.
 */
package electric.uddi;

/**
 * A get_businessDetail command: the businesses with the keys, with their services in full.
 */
public class GetBusinesses extends Command implements IInquiryCommand
{
  public GetBusinesses()
  {
    this( new String[0] );
  }

  public GetBusinesses( String[] businessKeys )
  {
    this( "get_businessDetail", businessKeys );
  }

  /**
   * Package-private so that a subclass can send the same businessKey list under its own element
   * name.
   */
  GetBusinesses( String name, String[] businessKeys )
  {
    super( name, "businessKey", String.class, businessKeys );
  }

  Object read( IUDDIServer server, String key ) throws UDDIException
  {
    return server.readBusiness( key );
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    return new Businesses( (Business[]) readAll( server, Business.class ) );
  }
}
