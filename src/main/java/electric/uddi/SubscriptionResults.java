/*
 * Pairs a subscription with the reply its filter gives, written as a subscriptionResultsList
 * element holding the subscription and then the result. read restores the subscription from its
 * named child. It builds the result from the last child element, whose name picks the class
 * through Messages.newInstance.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The subscriptionResultsList of a subscription: the subscription with what its filter now finds.
 */
public final class SubscriptionResults implements ISerializable, IUDDIConstants
{
  private Subscription  subscription;
  private ISerializable result;

  public SubscriptionResults()
  {}

  public SubscriptionResults( Subscription subscription, ISerializable result )
  {
    this.subscription = subscription;
    this.result       = result;
  }

  public Subscription getSubscription()
  {
    return subscription;
  }

  /**
   * Returns the reply of the filter, such as BusinessInfos for a FindBusinesses.
   */
  public ISerializable getResult()
  {
    return result;
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter node = writer.writeElement( "subscriptionResultsList" );
    subscription.write( node );
    result.write( node );
  }

  public void read( IReader reader ) throws IOException
  {
    subscription = new Subscription();
    subscription.read( reader.getReader( "subscription" ) );
    IReader[] readers = reader.getReaders();
    // The result is the last child because write puts it after the subscription.
    result = Messages.newInstance( readers[ readers.length - 1 ].readName() );
    result.read( readers[ readers.length - 1 ] );
  }
}
