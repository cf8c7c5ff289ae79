package electric.net.event;

import electric.util.Context;
import electric.util.XURL;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;

public final
class NetEvent
{
 ///////////////////////////////////////////////////////////////////////////
 //
 // events are classified into three types, which decide how an event
 // matches an endpoint:
 //
 // HOST
 // host could not be reached or resolved. matches any endpoint on the
 // same host.
 //
 // CONNECTION
 // connection was refused or interrupted. matches endpoints on the same
 // host and port.
 //
 // OTHER
 // matches only the exact endpoint.
 //
 ///////////////////////////////////////////////////////////////////////////

 private static long
  RETRY_PERIOD = 60000;

 /**
  * The type decides how widely an event matches in matches(XURL): HOST by host only, CONNECTION by
  * host and port, OTHER by the exact endpoint.
  */
 private static final byte
  HOST = 1,
  CONNECTION = 2,
  OTHER = 3;

 private XURL
  endpoint;

 private Exception
  exception;

 private long
  time;

 private int
  occurrences;

 private byte
  type;

 static
 {
  // The property is read once, when the class loads, so later changes to it are not seen.
  initRetryPeriod();
 }


 public
 NetEvent( XURL endpoint, Exception exception )
 {
  this.endpoint = endpoint;
  this.exception = exception;
  // The type is worked out once from the exception. The exception never changes, so the type stays
  // valid.
  this.type = getType();
  this.time = System.currentTimeMillis();
  this.occurrences = 1;
 }

 public
 String toString()
 {
  return "NetEvent( "+endpoint+", "+exception+", "+"@"+time+" )";
 }

 public XURL
 getEndpoint()
 {
  return endpoint;
 }

 public Exception
 getException()
 {
  return exception;
 }

 public long
 getTime()
 {
  return time;
 }

 public boolean
 retry()
 {
  // This turns true only after more than RETRY_PERIOD ms since the last occurrence. With the
  // default of 60000 and an event at time t, retry() first returns true at t+60001.
  return System.currentTimeMillis() - time > RETRY_PERIOD;
 }

 public void
 dismiss()
 {
  NetLog.removeEvent( this );
 }

 public void
 reoccurred()
 {
  occurrences++;
  // Refreshing the time pushes back both the retry and the reaper's expiry for each repeated
  // failure.
  time = System.currentTimeMillis();
 }

 /**
   "reapers" exist that will cull aging events from the event list.
  */

 public int
 getOccurrences()
 {
  return occurrences;
 }

 private byte
 getType()
 {
  if ( exception instanceof NoRouteToHostException )
   return HOST;

  if ( exception instanceof UnknownHostException )
   return HOST;

  if ( exception instanceof ConnectException )
   return CONNECTION;

  if ( exception instanceof InterruptedException )
   return CONNECTION;

  return OTHER;
 }

 public boolean
 matches( XURL _endpoint )
 {
  if ( type == HOST )
    return endpoint.getHostXURL().equals( _endpoint.getHostXURL() );
  else
  if ( type == CONNECTION )
    return endpoint.getHostAndPortXURL().equals( _endpoint.getHostAndPortXURL() );
  else
    return endpoint.equals( _endpoint );
 }

 public boolean
 matches( XURL _endpoint, Exception _exception )
 {
  // The classes must be exactly equal, so a subclass of the stored exception does not match.
  return exception.getClass().equals( _exception.getClass() ) && matches( _endpoint );
 }

 public void
 rethrow()
  throws IOException, SecurityException
 {
  // IOException and SecurityException are rethrown as they are. Anything else is wrapped in an
  // IOException that carries only its text.
  if ( exception instanceof IOException )
    throw (IOException)exception;
  else
  if ( exception instanceof SecurityException )
    throw (SecurityException)exception;
  else
    throw new IOException("rethrowing "+exception);
 }


 private static void
 initRetryPeriod()
 {
  // The period is read as an int, so it cannot exceed Integer.MAX_VALUE ms.
  RETRY_PERIOD = Context.application().getIntProperty( "netEventRetryPeriod", (int)RETRY_PERIOD );
 }
}
