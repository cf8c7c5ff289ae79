/*
 * Reruns the filter command stored in one of the caller's subscriptions and pairs the subscription
 * with what that filter returns now. readOwned is the shared check that the subscription exists
 * and that the caller owns it or is an admin.
 */
package electric.uddi;

import electric.uddi.admin.User;
import electric.xml.io.ISerializable;

/**
 * A get_subscriptionResults command: what the filter of a subscription of the publisher finds now.
 */
public final class GetSubscriptionResults extends Command
{
  public GetSubscriptionResults()
  {
    this( null );
  }

  public GetSubscriptionResults( String subscriptionKey )
  {
    // The single key always sits at list[0]; the no-argument constructor stores null there.
    super( "get_subscriptionResults", "subscriptionKey", String.class, new String[] { subscriptionKey } );
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    Subscription subscription = readOwned( server, server.getPublisher( authorization ), (String) list[0] );
    // The filter runs with the caller's own authorization, and its result must be ISerializable
    // for the cast to hold.
    return new SubscriptionResults( subscription, (ISerializable) subscription.getFilter().invoke( server, authorization ) );
  }

  /**
   * Returns the subscription with the key; E_invalidKeyPassed if there is none, E_userMismatch if
   * it is not of the publisher.
   */
  static Subscription readOwned( IUDDIServer server, User user, String key ) throws UDDIException
  {
    Subscription subscription = server.readSubscription( key );

    if ( subscription == null )
    {
      throw new UDDIException( 10210, key );
    }

    // An admin passes for any subscription; anyone else must match its authorized name.
    if ( !user.admin && !user.name.equals( subscription.getAuthorizedName() ) )
    {
      throw new UDDIException( 10140, key );
    }

    return subscription;
  }
}
