/*
 * Answers get_serviceDetail by looking up each requested service key through read and returning
 * the results as a Services reply.
 */
package electric.uddi;

/**
 * A get_serviceDetail command: the services with the keys.
 */
public final class GetServices extends Command implements IInquiryCommand
{
  public GetServices()
  {
    this( new String[0] );
  }

  public GetServices( String[] serviceKeys )
  {
    super( "get_serviceDetail", "serviceKey", String.class, serviceKeys );
  }

  /**
   * Supplies the per-key lookup for the inherited readAll; the Service class passed there lets the
   * result be cast to Service[].
   */
  Object read( IUDDIServer server, String key ) throws UDDIException
  {
    return server.readService( key );
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    return new Services( (Service[]) readAll( server, Service.class ) );
  }
}
