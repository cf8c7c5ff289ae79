/*
 * Models a subscription: its key, a filter that is itself an inquiry message, how often to notify,
 * and the publisher who saved it. write nests the filter under subscriptionFilter. read finds the
 * filter's type from the name of the first element there, creates it through Messages.newInstance
 * and lets it read itself. authorizedName is set only within the package and is not part of the
 * written form.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A subscription of a publisher to the results of an inquiry, its filter.
 */
public final class Subscription implements ISerializable, IUDDIConstants
{
  private String              subscriptionKey      = "";
  private ISubscriptionFilter filter;
  private String              notificationInterval = "P1D";
  private String              authorizedName;

  public Subscription()
  {}

  public Subscription( ISubscriptionFilter filter )
  {
    this.filter = filter;
  }

  public String getSubscriptionKey()
  {
    return subscriptionKey;
  }

  public void setSubscriptionKey( String subscriptionKey )
  {
    this.subscriptionKey = subscriptionKey;
  }

  public ISubscriptionFilter getFilter()
  {
    return filter;
  }

  /**
   * Returns how often the subscriber wants to hear of changes, as an xsd:duration; one day unless
   * set.
   */
  public String getNotificationInterval()
  {
    return notificationInterval;
  }

  public void setNotificationInterval( String notificationInterval )
  {
    this.notificationInterval = notificationInterval;
  }

  /**
   * Returns the publisher who saved this subscription.
   */
  public String getAuthorizedName()
  {
    return authorizedName;
  }

  void setAuthorizedName( String authorizedName )
  {
    this.authorizedName = authorizedName;
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter node = writer.writeElement( "subscription" );
    node.writeString( "subscriptionKey", subscriptionKey );
    filter.write( node.writeElement( "subscriptionFilter" ) );
    node.writeString( "notificationInterval", notificationInterval );
  }

  public void read( IReader reader ) throws IOException
  {
    subscriptionKey      = reader.readString( "subscriptionKey" );
    // Only the first child of subscriptionFilter is read, and its element name picks the filter
    // class.
    IReader node         = reader.getReader( "subscriptionFilter" ).getReaders()[0];
    filter               = (ISubscriptionFilter) Messages.newInstance( node.readName() );
    filter.read( node );
    // This is read after the filter, in the order write produced the elements.
    notificationInterval = reader.readString( "notificationInterval" );
  }
}
