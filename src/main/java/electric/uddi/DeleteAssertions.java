/*
 * Serializes delete_publisherAssertions and runs it through AddAssertions.assertAll with asserted
 * false. Each listed assertion is withdrawn on the caller's sides and erased once neither side
 * holds it.
 */
package electric.uddi;

/**
 * A delete_publisherAssertions command: the publisher withdraws the assertions.
 */
public final class DeleteAssertions extends Command
{
  public DeleteAssertions()
  {
    this( new Assertion[0] );
  }

  public DeleteAssertions( Assertion[] assertions )
  {
    super( "delete_publisherAssertions", "publisherAssertion", Assertion.class, assertions );
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    return AddAssertions.assertAll( server, authorization, list, false );
  }
}
