/*
 * Collects publisher assertions in two ways: invoke follows the assertion keys recorded on the
 * calling publisher, while the static getAssertions scans every stored assertion and filters it by
 * business or owner, completion status and keyed reference.
 */
package electric.uddi;

import electric.uddi.admin.User;
import electric.util.array.ArrayUtil;

import java.util.Enumeration;

/**
 * A get_publisherAssertions command: the assertions the publisher has made.
 */
public final class GetAssertions extends Command
{
  public GetAssertions()
  {
    super( "get_publisherAssertions", null, String.class, new String[0] );
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    String[] keys = server.getPublisher( authorization ).assertionKeys;
    Assertion[] assertions = new Assertion[0];

    for ( int i = 0; i < keys.length; i++ )
    {
      Assertion assertion = server.readAssertion( keys[i] );

      // A recorded key whose assertion is no longer stored is skipped rather than failing the
      // call.
      if ( assertion != null )
      {
        assertions = (Assertion[]) ArrayUtil.addElement( assertions, assertion );
      }
    }

    return new Assertions( assertions );
  }

  /**
   * Returns the assertions about the business, with the completion status and the keyed reference
   * unless they are null.
   */
  public static Assertion[] getAssertions( IUDDIServer server, String businessKey, String status, Identifier keyedReference )
  {
    // The null user selects matching by businessKey, so businessKey must be non-null on this path.
    return getAssertions( server, null, businessKey, status, keyedReference );
  }

  /**
   * As above, or about any business of the user unless it is null.
   */
  static Assertion[] getAssertions( IUDDIServer server, User user, String businessKey, String status, KeyedReference keyedReference )
  {
    Assertion[] assertions = new Assertion[0];

    for ( Enumeration en = server.getAssertions(); en.hasMoreElements(); )
    {
      Assertion assertion = (Assertion) en.nextElement();
      // With a user, an assertion is kept if the user owns either end; for example, one from A to
      // B counts when the user owns only B.
      boolean about = user == null
        ? businessKey.equals( assertion.getFromKey() ) || businessKey.equals( assertion.getToKey() )
        : user.ownsBusiness( assertion.getFromKey() ) || user.ownsBusiness( assertion.getToKey() );

      // A null status or reference means no filter on it; the reference is compared with
      // KeyedReference.equals, so name, value and tModel key must all match.
      if ( about && (status == null || status.equals( assertion.getCompletionStatus() ))
        && (keyedReference == null || keyedReference.equals( assertion.getKeyedReference() )) )
      {
        assertions = (Assertion[]) ArrayUtil.addElement( assertions, assertion );
      }
    }

    return assertions;
  }
}
