package electric.net.socket;

import electric.glue.IGLUELoggingConstants;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
factory that is used to create a protocol socket
*/

public final
class SocketFactories implements IGLUELoggingConstants
{
 private static final Hashtable protocolToFactoryClass = new Hashtable();
 private static final Hashtable protocolToFactory = new Hashtable();

 private static final
 String[] defaultFactories =
 {
  "electric.net.socket.tcp.TCPSocketFactory",
  "electric.net.socket.ssl.SSLSocketFactory"
 };

 /**
  init factories with default, commonly used factories
  */

 private static void
 initFactories()
 {
  // A default that cannot be loaded or instantiated is skipped without logging, so the other
  // defaults still register.
  for ( int i = 0 ; i < defaultFactories.length ; i++ )
  {
   try
   {
    addFactory( createFactory( defaultFactories[ i ] ) );
   }
   catch ( Throwable t )
   {}
  }
 }

 /**
  creates a socket factory from its class name and adds it to the factories available
  for creating sockets of its protocol. failures are logged.
  */

 public static void
 addFactory( String factoryClassName )
 {
  try
  {
   addFactory( createFactory( factoryClassName ) );
  }
  catch( Throwable t )
  {
   if ( Log.isLogging( CONFIG_EVENT ) )
     Log.log( CONFIG_EVENT, "unable to create factory for class " + factoryClassName + " due to exception " + t.toString() );

   if ( Log.isLogging( EXCEPTION_EVENT ) )
    Log.log( EXCEPTION_EVENT, t );
  }
 }

 public synchronized static void
 addFactory( ISocketFactory factory )
 {
  // Factories are keyed by their own protocol, and a later factory for the same protocol replaces
  // the earlier one.
  protocolToFactory.put( factory.getProtocol(), factory );
 }

 public static void
 removeFactory( String protocol )
 {
  // Hashtable synchronizes each call itself.
  protocolToFactory.remove( protocol );
 }

 public static void
 removeAllFactories()
 {
  protocolToFactory.clear();
 }

 public synchronized static ISocketFactory
 getFactory( String protocol )
  throws IOException
 {
  // The defaults are loaded lazily when the map is empty, so after removeAllFactories they return
  // on the next lookup.
  if ( protocolToFactory.size() == 0 )
   initFactories();

  ISocketFactory factory = (ISocketFactory)protocolToFactory.get( protocol );

  if ( factory != null )
   return factory;

  // This falls back to a registered class name, and returns null when the protocol is known in
  // neither map.
  String factoryClassName = (String)protocolToFactoryClass.get( protocol );

  if ( factoryClassName == null )
   return null;

  ISocketFactory newFactory;

  try
  {
   newFactory = createFactory( factoryClassName );
  }
  catch( Exception e )
  {
   // Any creation failure reaches the caller as an IOException holding only the original text.
   throw new IOException( e.toString() );
  }

  addFactory( newFactory );

  return newFactory;
 }

 public static ISocketFactory
 createFactory( String factoryClassName )
  throws Exception
 {
  // The class needs a public no-argument constructor and must implement ISocketFactory. Otherwise
  // this throws.
  return (ISocketFactory)ClassLoaders.loadClass( factoryClassName ).newInstance();
 }

/**
  creates a new Socket based on the XURL destination
  */

 public static Socket createSocket ( XURL xurl )
  throws IOException
 {
  ISocketFactory factory = getFactory ( xurl.getProtocol() );

  InetAddress host = xurl.getHostAddress();

  // A null address means the host did not resolve. UnknownHostException lets NetEvent classify the
  // failure as HOST.
  if (host == null)
   throw new UnknownHostException ( xurl.toString() );

  return factory.createSocket( host, xurl.getPort() );
 }

 public static Socket createSocket ( XURL xurl, XURL local )
  throws IOException
 {
  ISocketFactory factory = getFactory ( xurl.getProtocol() );

  InetAddress host = xurl.getHostAddress();

  if (host == null)
   throw new UnknownHostException ( xurl.toString() );

  if ( local == null )
   return factory.createSocket( xurl.getHostAddress(), xurl.getPort() );

  // A local address that does not resolve falls back to an unbound socket rather than failing.
  if ( local.getHostAddress() == null )
   return factory.createSocket( xurl.getHostAddress(), xurl.getPort() );

  int port = local.getPort();

  return factory.createSocket( local.getHostAddress(), ( port == -1 ) ? 0 : port, host, xurl.getPort() );
 }

 /**
  creates a new Socket based on an existing Socket and the XURL destination. this allows for protocol upgrading
  */

 public static Socket createSocket ( Socket local, XURL xurl )
  throws IOException
 {
  ISocketFactory factory = getFactory ( xurl.getProtocol() );

  if ( factory == null )
   throw new RuntimeException( "socket factory is not available for protocol - " + xurl.getProtocol() );

  return factory.createSocket( local, xurl.getHost(), xurl.getPort(), true );
 }

 public static ServerSocket createServerSocket ( XURL xurl, int backlog )
  throws IOException
 {
  ISocketFactory factory = getFactory ( xurl.getProtocol() );

  if ( factory == null )
   throw new RuntimeException( "socket factory is not available for protocol - " + xurl.getProtocol() );

  InetAddress bindTo = null;

  if ( ! xurl.hasLocalHost() )
   // setting the bindTo to null makes sure we're bound to all local devices. check
   // to see if xurl is specifying a host. if so, requesting client should only
   // be allowed to connect to that address on the server
   bindTo = xurl.getHostAddress();

  return factory.createServerSocket ( xurl.getPort(), backlog, bindTo );
 }
}
