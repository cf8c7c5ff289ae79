/*
 * Removes net events older than EXPIRY_PERIOD (five minutes by default, overridable by the
 * "netEventReaperExpiryPeriod" property) from the shared event vector. It first collects expired
 * events while holding the vector's lock, then removes each one through NetLog.removeEvent after
 * releasing it, so listeners still get removal callbacks.
 */
package electric.net.event;

import electric.util.Context;

import java.util.Enumeration;
import java.util.Vector;

/**

 Culls old net events from the event list
*/

public final
class NetEventReaper implements Runnable
{
 private Vector
  events;

 private static long
  EXPIRY_PERIOD = 60000 * 5;  // 5 mins

 static
 {
  initExpiryPeriod();
 }


 public
 NetEventReaper( Vector _events )
 {
  events = _events;
 }

 public void
 run()
 {
  long time = System.currentTimeMillis();

  Vector expired = new Vector();

  synchronized( events )
  {
   Enumeration elements = events.elements();
   while ( elements.hasMoreElements() )
   {
    NetEvent event = (NetEvent)elements.nextElement();

    // The check is strictly greater: an event stamped at 0 is kept at 300000 ms and expires from
    // 300001 ms on.
    if ( time - event.getTime() > EXPIRY_PERIOD )
     expired.addElement( event );
   }
  }

  Enumeration elements = expired.elements();
  while ( elements.hasMoreElements() )
   NetLog.removeEvent( (NetEvent)elements.nextElement() );
 }


 private static void
 initExpiryPeriod()
 {
  EXPIRY_PERIOD = Context.application().getIntProperty( "netEventReaperExpiryPeriod", (int)EXPIRY_PERIOD );
 }
}
