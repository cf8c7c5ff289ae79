/*
 * Answers get_tModelDetail by looking up each requested tModel key through read and returning the
 * results as a TModels reply.
 */
package electric.uddi;

/**
 * A get_tModelDetail command: the tModels with the keys.
 */
public final class GetTModels extends Command implements IInquiryCommand
{
  public GetTModels()
  {
    this( new String[0] );
  }

  public GetTModels( String[] tModelKeys )
  {
    super( "get_tModelDetail", "tModelKey", String.class, tModelKeys );
  }

  /**
   * Supplies the per-key lookup for the inherited readAll; the TModel class passed there lets the
   * result be cast to TModel[].
   */
  Object read( IUDDIServer server, String key ) throws UDDIException
  {
    return server.readTModel( key );
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    return new TModels( (TModel[]) readAll( server, TModel.class ) );
  }
}
