/*
 * Handles add_publisherAssertions and, through assertAll, delete_publisherAssertions. The
 * publisher is looked up from the authorization, and each assertion is made or withdrawn on the
 * sides whose businesses that publisher owns. The user record is put back to the server even when
 * an assertion fails. assertBy reads any stored copy by the composite assertion key and checks
 * ownership, existence and the account limit. It then writes the merged assertion, or erases it
 * when neither side still asserts it, and keeps the user's assertion keys in step.
 */
package electric.uddi;

import electric.uddi.admin.User;

/**
 * An add_publisherAssertions command: the publisher makes the assertions for the businesses of
 * theirs that they name.
 */
public final class AddAssertions extends Command
{
  public AddAssertions()
  {
    this( new Assertion[0] );
  }

  public AddAssertions( Assertion[] assertions )
  {
    super( "add_publisherAssertions", "publisherAssertion", Assertion.class, assertions );
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    return assertAll( server, authorization, list, true );
  }

  /**
   * Assertions handled before a failing one stay written; the exception propagates only after
   * putUser has stored the user.
   */
  static DispositionReport assertAll( IUDDIServer server, Authorization authorization, Object[] list, boolean asserted ) throws UDDIException
  {
    User user = server.getPublisher( authorization );

    try
    {
      for ( int i = 0; i < list.length; i++ )
      {
        assertBy( server, user, (Assertion) list[i], asserted );
      }
    }
    finally
    {
      server.putUser( user );
    }

    return new DispositionReport();
  }

  /**
   * Makes or withdraws the assertion on the side of each business the publisher owns; an
   * assertion no side makes any more is erased.
   */
  static void assertBy( IUDDIServer server, User user, Assertion assertion, boolean asserted ) throws UDDIException
  {
    String key = assertion.getAssertionKey();
    // An administrator counts as owning both sides, so one call sets or clears both flags at once.
    boolean from = user.admin || user.ownsBusiness( assertion.getFromKey() );
    boolean to = user.admin || user.ownsBusiness( assertion.getToKey() );
    Assertion stored = server.readAssertion( key );

    if ( !from && !to )
    {
      throw new UDDIException( 10140, key );
    }
    else if ( stored == null && !asserted )
    {
      throw new UDDIException( 30000, key );
    }
    else if ( stored == null && (server.readBusiness( assertion.getFromKey() ) == null || server.readBusiness( assertion.getToKey() ) == null) )
    {
      throw new UDDIException( 10210, key );
    }
    else if ( asserted && !user.ownsAssertion( key ) )
    {
      // Only a key the user does not already own counts against maxAssertions, so re-asserting an
      // owned assertion never hits the limit.
      checkLimit( user.assertionKeys, user.maxAssertions );
    }

    // Merging into the stored copy keeps the other side's flag. For example, a stored copy with
    // fromAsserted true that the to-side owner adds ends with both flags true.
    stored = stored != null ? stored : assertion;
    stored.setAsserted( from, to, asserted );

    if ( stored.isAsserted() )
    {
      server.writeAssertion( stored );
    }
    else
    {
      server.eraseAssertion( key );
    }

    // The key is removed and re-added only when asserting, so after a withdrawal this publisher no
    // longer lists it even if the other side still asserts it.
    user.removeAssertionKey( key );

    if ( asserted )
    {
      user.addAssertionKey( key );
    }
  }
}
