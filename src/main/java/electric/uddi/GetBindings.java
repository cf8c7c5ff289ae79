/*
 * Answers get_bindingDetail by looking up each requested binding key through read and returning
 * the results as a Bindings reply.
 */
package electric.uddi;

/**
 * A get_bindingDetail command: the bindings with the keys.
 */
public final class GetBindings extends Command implements IInquiryCommand
{
  public GetBindings()
  {
    this( new String[0] );
  }

  public GetBindings( String[] bindingKeys )
  {
    super( "get_bindingDetail", "bindingKey", String.class, bindingKeys );
  }

  /**
   * Supplies the per-key lookup for the inherited readAll; the Binding class passed there lets the
   * result be cast to Binding[].
   */
  Object read( IUDDIServer server, String key ) throws UDDIException
  {
    return server.readBinding( key );
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    return new Bindings( (Binding[]) readAll( server, Binding.class ) );
  }
}
