/*
 * Runs save_subscription. Each subscription keeps its key if it already exists or gets a fresh
 * UUID key, is stamped with the publisher's name and is written. The reply is an Interval built
 * from the last subscription's notification interval. Interval also parses that xsd:duration text
 * into its Duration fields for reading and writing.
 */
package electric.uddi;

import electric.uddi.admin.User;
import electric.util.UUID;
import electric.util.time.Duration;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A save_subscription command: stores the subscriptions of the publisher, giving new ones a key.
 * The reply is the notification interval of the last one.
 */
public final class SaveSubscriptions extends Command
{
  public SaveSubscriptions()
  {
    this( new Subscription[0] );
  }

  public SaveSubscriptions( Subscription[] subscriptions )
  {
    super( "save_subscription", "subscription", Subscription.class, subscriptions );
  }

  public Object invoke( IUDDIServer server, Authorization authorization ) throws UDDIException
  {
    User user = server.getPublisher( authorization );
    // This stays null when the request holds no subscriptions. It is overwritten on each pass, so
    // only the last one is returned.
    Interval interval = null;

    for ( int i = 0; i < list.length; i++ )
    {
      Subscription subscription = (Subscription) list[i];
      String key = subscription.getSubscriptionKey();

      if ( isNew( key ) )
      {
        subscription.setSubscriptionKey( new UUID().getKey() );
      }
      else
      {
        // An existing key is first passed to GetSubscriptionResults.readOwned, and its result is
        // not kept.
        GetSubscriptionResults.readOwned( server, user, key );
      }

      subscription.setAuthorizedName( user.name );
      server.writeSubscription( subscription );
      interval = new Interval( subscription.getNotificationInterval() );
    }

    return interval;
  }

  /**
   * A notification interval, as the reply of save_subscription.
   */
  public static final class Interval extends Duration implements ISerializable
  {
    public Interval()
    {}

    Interval( String text )
    {
      parse( text );
    }

    public void write( IWriter writer ) throws IOException
    {
      writer.writeElement( "notificationInterval" ).writeString( toString() );
    }

    public void read( IReader reader ) throws IOException
    {
      parse( reader.readString() );
    }

    private void parse( String text )
    {
      // Example: -P1DT2H sets negative, gives 1D to parseDate and 2H to parseTime. PT5M gives an
      // empty date part and 5M as the time part. P1D has no T, so only the date part is parsed.
      int time = text.indexOf( 'T' );
      setNegative( text.startsWith( "-" ) );
      parseDate( text.substring( text.indexOf( 'P' ) + 1, time < 0 ? text.length() : time ) );

      if ( time >= 0 )
      {
        parseTime( text.substring( time + 1 ) );
      }
    }
  }
}
