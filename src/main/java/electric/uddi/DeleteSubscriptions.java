/*
 * Resolves subscriptions by key and lets only the publisher whose name matches the subscription's
 * authorized name, or an administrator, erase them.
 */
package electric.uddi;

import electric.uddi.admin.User;

/**
 * A delete_subscription command.
 */
public final class DeleteSubscriptions extends DeleteCommand
{
  public DeleteSubscriptions()
  {
    this( new String[0] );
  }

  public DeleteSubscriptions( String[] subscriptionKeys )
  {
    super( "delete_subscription", "subscriptionKey", subscriptionKeys );
  }

  Object read( IUDDIServer server, String key ) throws UDDIException
  {
    return server.readSubscription( key );
  }

  boolean owns( User user, String key, Object entity )
  {
    // Ownership is decided by name rather than by a key list, so erase removes no key from the
    // user.
    return user.name.equals( ((Subscription) entity).getAuthorizedName() );
  }

  void erase( IUDDIServer server, User user, Object entity ) throws UDDIException
  {
    server.eraseSubscription( ((Subscription) entity).getSubscriptionKey() );
  }
}
