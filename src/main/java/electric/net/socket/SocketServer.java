package electric.net.socket;

import electric.glue.IGLUELoggingConstants;
import electric.net.channel.ChannelsInUse;
import electric.net.channel.IChannelSink;
import electric.util.Context;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.license.Enabler;
import electric.util.list.LinkedList;
import electric.util.log.Log;
import electric.util.thread.ThreadPool;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
channel factory that listens on a server socket and then passes request to a service method
*/

public final
class SocketServer implements Runnable, IGLUELoggingConstants
{
 /**
  * These counts and limits are static, so they are shared by every SocketServer in the process.
  */
 private static int maxKeepAlive = 5;
 private static int keptAliveCount = 0;
 private static int defaultBacklog = 200;
 private static int connectionLimit = -1;
 private static int connectionCount = 0;

 private int backlog;
 private IChannelSink sink;
 private boolean running = false;
 private boolean shutdown = false;
 private XURL xurl;
 private ServerSocket serverSocket;
 private Thread thread;
 private ThreadPool threadPool;
 private ChannelsInUse channelsInUse = new ChannelsInUse();

 /**
 SocketServer. creates the server socket for the xurl. accepted connections are
 serviced on the thread pool and passed to the sink.
 */
 public SocketServer( XURL xurl, int backlog, ThreadPool threadPool, IChannelSink sink )
  throws IOException
 {
  this.xurl = xurl;
  this.serverSocket = SocketFactories.createServerSocket( xurl, backlog );

  // The port the system chose is recorded so getXURL reports it and startup after a shutdown
  // rebinds the same port.
  if ( xurl.getPort() == 0 )
  {
   int port = serverSocket.getLocalPort();

   // record the bound port, the xurl is reused after a shutdown.
   this.xurl = new XURL( xurl.getProtocol(), xurl.getHost(), port, xurl.getFile(), xurl.getReference() );
  }

  this.backlog = backlog;
  this.threadPool = threadPool;
  this.sink = sink;
 }

 //start running the server
 public synchronized void
 startup()
  throws IOException
 {
  if ( running )
   return;

  running = true;

  // shutdown closed the old socket, and a closed ServerSocket cannot accept again.
  if ( shutdown )
   // recreate the server socket,
   serverSocket = SocketFactories.createServerSocket( this.xurl, backlog );

  thread = new Thread( this );

  // give the thread a recognisable name
  thread.setName( "SocketServer:" + thread.getName() );
  // A non-daemon thread keeps the JVM alive while the server runs.
  thread.setDaemon( false );
  thread.start();
 }

 //stop accepting connections and close the server socket
 public void
 shutdown()
 {
  // running is cleared before closing so the accept failure this causes in run is not printed.
  running = false;
  shutdown = true;

  try
  {
   serverSocket.close();

   // the port is free once the accepting thread has left accept, which the close ends
   if ( thread != Thread.currentThread() )
    thread.join( 1000 );
  }
  catch (Exception e)
  {}
 }

 /**
 continuously loop, blocking while waiting for incoming socket requests.  When a request
 comes in process it
 */

 public void
 run()
 {
  Socket socket;

  while ( running )
  {
   try
   {
    // A limit of -1 means unlimited.
    if ( connectionLimit != -1 )
     // block until new connections accepted below connectionLimit
     blockUntilUnderConnectionLimit();

    socket = serverSocket.accept();

    synchronized( this )
    {
     connectionCount++;
    }

    SocketChannel channel = null;

    try
    {
     channel = new SocketChannel( socket, xurl.getProtocol() );
     channel.setState( 1 );
     channelsInUse.add( channel );

     SocketRequest request = new SocketRequest( this, channel );

     threadPool.run( request );
    }
    catch( IOException e )
    {
     // A failure building the channel ends only this connection.
     if ( channel != null )
      shutdown( channel );
     else
     {
      try
      {
       socket.close();
      }
      catch ( IOException ignore )
      {}

      synchronized( this )
      {
       connectionCount--;
       notify();
      }
     }
    }
   }
   catch ( Throwable t )
   {
    if ( running )
    {
     System.out.println("debug: java.home = " + Context.getSystemProperty( "java.home" ) );
     t.printStackTrace();
    }

    shutdown();
   }
  }
 }

 /**
  services the channel of the request, then either requeues the request to keep
  the channel alive or closes the channel
  */

 public void
 run( SocketRequest request )
 {
  SocketChannel channel = request.getChannel();

  try
  {
   // State 1 marks a freshly accepted channel. It becomes 0 once it is serviced for the first
   // time.
   if ( channel.getState() == 1 )
    channel.setState( 0 );

   // A false return from the sink ends the connection. A channel asking for keep-alive is counted
   // against the limit only once.
   if ( !sink.service( channel ) )
    channel.setKeepAlive( false );
   else
    if ( channel.getKeepAlive() && !channel.getKeptAlive() )
     determineKeepAlive( channel );

   // The same request is queued again to serve the next request on this connection.
   if ( channel.getKeepAlive() )
   {
    channel.setState( 2 );
    threadPool.run( request );
   }
   else
    shutdown( channel );
  }
  catch( Exception e )
  {
   if ( isSSLException( e ) )
   {
    if ( Log.isLogging( SECURITY_EVENT ) )
     Log.log( SECURITY_EVENT, "problem accepting ssl connection from: " + channel.getRemoteXURL() + ", " + e.toString() );

    if ( Log.isLogging( EXCEPTION_EVENT ) )
     Log.log( EXCEPTION_EVENT, e );
   }

   shutdown( channel );
  }
 }

 private synchronized void
 determineKeepAlive( SocketChannel channel )
 {
  // Once maxKeepAlive channels are held, further channels close after their current request.
  if ( keptAliveCount >= maxKeepAlive )
   channel.setKeepAlive( false );
  else
  {
   channel.setKeptAlive( true );
   keptAliveCount++;
  }
 }

 private synchronized void
 shutdown( SocketChannel channel )
 {
  try
  {
   channelsInUse.remove( channel );
   channel.close();
  }
  catch ( Exception e )
  {}

  // This decrements only channels counted by determineKeepAlive, keeping keptAliveCount balanced.
  if ( channel.getKeptAlive() )
   keptAliveCount--;

  connectionCount--;

  // This wakes the accept loop waiting in blockUntilUnderConnectionLimit. Both lock this server.
  notify();
 }

 public static int
 getMaxKeepAlive()
 {
  return maxKeepAlive;
 }

 public static void
 setMaxKeepAlive( int _maxKeepAlive )
 {
  maxKeepAlive = _maxKeepAlive;
 }

 public static void
 setDefaultBacklog( int _defaultBacklog )
 {
  defaultBacklog = _defaultBacklog;
 }

 public static int getDefaultBacklog()
 {
  return defaultBacklog;
 }

 public XURL
 getXURL()
 {
  return xurl;
 }

 public static void
 setConnectionLimit( int _connectionLimit )
 {
  // -1 is ignored, so a limit once set cannot be switched off here. Other values apply only when
  // Enabler.enable() returns true.
  if ( _connectionLimit == -1 )
   return;

  if ( Enabler.enable() )
   connectionLimit = _connectionLimit;
 }

 private synchronized void
 blockUntilUnderConnectionLimit()
 {
  // This waits only while the count exceeds the limit. With a limit of 10, a new connection is
  // still accepted when 10 are open, so up to 11 can be open at once.
  while ( connectionCount > connectionLimit )
  {
   try{ wait(); }catch( InterruptedException e ){}
  }
 }

 private boolean
 isSSLException( Exception e )
 {
  // determine if exception is an SSLException
  // don't throw a class not found exception if we're not using SSL
  try
  {
   return ClassLoaders.loadClass( "javax.net.ssl.SSLException" ).isAssignableFrom( e.getClass() );
  }
  catch ( Throwable t )
  {
   return false;
  }
 }

 public LinkedList
 getChannels()
 {
  return channelsInUse.getChannels();
 }
}
