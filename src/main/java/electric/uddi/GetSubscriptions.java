/*
 * Lists the subscriptions whose authorized name equals the calling publisher's name by scanning
 * every stored subscription. Unlike readOwned, this gives an admin only its own subscriptions.
 */
package electric.uddi;

import electric.util.array.ArrayUtil;

import java.util.Enumeration;

/**
 * A get_subscriptions command: the subscriptions of the publisher.
 */
public final class GetSubscriptions extends Command
{
  public GetSubscriptions()
  {
    super( "get_subscriptions", null, String.class, new String[0] );
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    String name = server.getPublisher( authorization ).name;
    Subscription[] subscriptions = new Subscription[0];

    for ( Enumeration en = server.getSubscriptions(); en.hasMoreElements(); )
    {
      Subscription subscription = (Subscription) en.nextElement();

      // The publisher's name is the receiver, so a subscription with a null authorized name is
      // simply skipped.
      if ( name.equals( subscription.getAuthorizedName() ) )
      {
        subscriptions = (Subscription[]) ArrayUtil.addElement( subscriptions, subscription );
      }
    }

    return new Subscriptions( subscriptions );
  }
}
