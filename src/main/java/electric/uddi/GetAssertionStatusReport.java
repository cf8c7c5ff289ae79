/*
 * Answers get_assertionStatusReport by scanning every stored assertion for those that touch a
 * business the calling publisher owns, optionally narrowed to one completion status.
 */
package electric.uddi;

/**
 * A get_assertionStatusReport command: the assertions about the businesses of the publisher, with
 * the completion status unless it is null.
 */
public final class GetAssertionStatusReport extends Command
{
  public GetAssertionStatusReport()
  {
    this( null );
  }

  /**
   * @param completionStatus status:complete, status:toKey_incomplete, status:fromKey_incomplete or
   * null
   */
  public GetAssertionStatusReport( String completionStatus )
  {
    // A null status is stored as an empty list rather than a null element.
    super( "get_assertionStatusReport", "completionStatus", String.class,
      completionStatus == null ? new String[0] : new String[] { completionStatus } );
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    // An empty list therefore means no status filter.
    String status = list.length == 0 ? null : (String) list[0];
    // The business key is null but the publisher is given, so getAssertions matches by ownership
    // of either end instead.
    return new AssertionStatusReport( GetAssertions.getAssertions( server, server.getPublisher( authorization ), null, status, null ) );
  }
}
