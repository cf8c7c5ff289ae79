/*
 * Keeps one static list of NetEvents and tells registered listeners when events are added, removed
 * or cleared. Class loading schedules a NetEventReaper on the shared task runner, and the reaper
 * works on this same vector. Writers synchronize on the NetLog class; readers lock only the
 * vector.
 */
package electric.net.event;

import electric.util.Context;
import electric.util.XURL;
import electric.util.array.ArrayUtil;
import electric.util.thread.Tasks;

import java.util.Enumeration;
import java.util.Vector;

/**

 Accumulates NetEvents for various endpoints
*/

public final
class NetLog
{
 private static Vector
  events = new Vector();

 /**
  * Only addListener and removeListener replace this array, and only while holding the class lock;
  * notification loops read it under that same lock.
  */
 private static INetEventListener[]
  listeners = new INetEventListener[0];

 private static long
  REAP_CYCLE = 60000;

 static
 {
  initEventReaper();
 }


 private static void
 initEventReaper()
 {
  REAP_CYCLE = Context.application().getIntProperty( "netEventReaperCycle", (int)REAP_CYCLE );

  // The reaper keeps a reference to this vector, so the field must never be reassigned;
  // clearEvents empties the vector in place for this reason.
  NetEventReaper reaper = new NetEventReaper( events );

  Tasks.getShared().runAfter( reaper, REAP_CYCLE, "net event reaper", REAP_CYCLE, false );
 }

 public static synchronized void
 addListener( INetEventListener listener )
 {
  listeners = (INetEventListener[])ArrayUtil.addElement( listeners, listener );
 }

 public static synchronized void
 removeListener( INetEventListener listener )
 {
  listeners = (INetEventListener[])ArrayUtil.removeElement( listeners, listener );
 }

 public static synchronized void
 addEvent( NetEvent event )
 {
  events.addElement( event );

  for ( int i = 0 ; i < listeners.length ; i++ )
   listeners[ i ].addedEvent( event );
 }

 public static Enumeration
 getEvents( XURL endpoint )
 {
  Vector v = new Vector();

  // Locking the vector, the same monitor Vector's own methods and the reaper use, keeps any
  // element from being added or removed during the scan.
  synchronized ( events )
  {
   for ( int i = 0 ; i < events.size() ; i++ )
   {
    NetEvent event = (NetEvent)events.elementAt( i );

    if ( event.matches( endpoint ) )
     v.addElement( event );
   }
  }

  return v.elements();
 }

 public static NetEvent
 getEvent( XURL endpoint )
 {
  synchronized ( events )
  {
   for ( int i = 0 ; i < events.size() ; i++ )
   {
    NetEvent event = (NetEvent)events.elementAt( i );

    // The first match in insertion order wins. Under the event's type rules, a HOST event also
    // matches other ports on that host.
    if ( event.matches( endpoint ) )
     return event;
   }
  }

  return null;
 }

 public static boolean
 hasEvents( XURL endpoint )
 {
  return getEvent( endpoint ) != null;
 }

 // remove all events for endpoint
 public static synchronized void
 removeEvents( XURL endpoint )
 {
  int i = 0;

  // The index advances only when nothing is removed, because removeElementAt shifts later elements
  // down. If [a, b] both match, a is removed at 0, and then b is tested at 0.
  while ( i < events.size() )
  {
   NetEvent event = (NetEvent)events.elementAt( i );

   if ( event.matches( endpoint ) )
   {
    events.removeElementAt( i );

    for ( int j = 0 ; j < listeners.length ; j++ )
     listeners[ j ].removedEvent( event );
   }
   else
    i++;
  }
 }

 // remove just the specific event
 public static synchronized void
 removeEvent( NetEvent event )
 {
  // removeElement returns false when the event is already gone, for example after it was reaped or
  // dismissed, so listeners are told of each removal only once.
  if ( events.removeElement( event ) )
  {
   for ( int i = 0 ; i < listeners.length ; i++ )
    listeners[ i ].removedEvent( event );
  }
 }

 public static synchronized void
 clearEvents()
 {
  // keep the same vector, the reaper holds a reference to it
  events.removeAllElements();

  for ( int i = 0 ; i < listeners.length ; i++ )
   listeners[ i ].clearedEvents();
 }
}
