/*
 * Serializes discard_authToken, which has no children, and on invoke removes the token from
 * Authorization's table.
 */
package electric.uddi;

/**
 * A discard_authToken command: the token is no longer accepted.
 */
public final class DiscardAuthorization extends Command
{
  public DiscardAuthorization()
  {
    super( "discard_authToken", null, String.class, new String[0] );
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    // The publisher lookup runs while the token is still in the table; its result is not used.
    server.getPublisher( authorization );
    authorization.discard();
    return new DispositionReport();
  }
}
