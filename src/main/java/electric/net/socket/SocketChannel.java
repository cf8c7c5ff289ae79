/*
 * Wraps a connected socket as a channel with buffered input and output of defaultBufferSize bytes.
 * If instrumentation was switched on before construction, byte-counting streams sit under the
 * buffers. Local and remote ends are stored as XURLs built from numeric addresses. Keep-alive
 * flags and an integer state are held here for the server, which sets and reads them.
 */
package electric.net.socket;

import electric.net.channel.IChannel;
import electric.util.XURL;
import electric.util.io.MonitoringInputStream;
import electric.util.io.MonitoringOutputStream;
import electric.util.io.Streams;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class SocketChannel implements IChannel
{
 //socket timeout
 private static int defaultTimeout = 0;

 //output and input buffer size
 private static int defaultBufferSize = 8192;

 /**
  * Read only in the constructor, so needInstrumentation affects channels created after the call.
  * Without it, the byte counters return -1.
  */
 private static boolean instrumentChannel = false;

 private Socket socket;
 private InputStream input;
 private MonitoringInputStream inMonitor;
 private OutputStream output;
 private MonitoringOutputStream outMonitor;
 private XURL localXURL;
 private XURL remoteXURL;
 /**
  * SocketServer sets 1 after accepting, 0 once servicing starts and 2 when it requeues the channel
  * for keep-alive.
  */
 private int state;

 //flag for optimization in server to indicate whether a connection should be kept
 //alive or shutdown
 private boolean keepAlive = false;

 /**
  * Marks a channel that holds one of the server's limited keep-alive slots, so the slot can be
  * released at shutdown.
  */
 private boolean keptAlive = false;

public SocketChannel (Socket socket, String protocol)
  throws IOException
 {
  this.socket = socket;

  if (instrumentChannel == true)
  {
     // The monitors sit below the buffers, so they count bytes moved to and from the socket in
     // buffer-sized transfers, not each caller's read or write.
     inMonitor = new MonitoringInputStream( socket.getInputStream() );
     outMonitor = new MonitoringOutputStream( socket.getOutputStream() );
     input = new BufferedInputStream ( inMonitor, defaultBufferSize );
     output = new BufferedOutputStream ( outMonitor, defaultBufferSize );
  }
  else
  {
     input = new BufferedInputStream (socket.getInputStream() , defaultBufferSize );
     output = new BufferedOutputStream (socket.getOutputStream() , defaultBufferSize );
  }

  localXURL = asXURL ( protocol, socket.getLocalAddress(), socket.getLocalPort() );
  remoteXURL = asXURL ( protocol, socket.getInetAddress(), socket.getPort() );
  // A default of 0 sets SO_TIMEOUT to infinite, so reads block until data arrives or the socket
  // closes.
  setTimeout (defaultTimeout);
 }

 public
 String toString()
 {
  return "SocketChannel( "+localXURL+"->"+remoteXURL+" )";
 }

 public Socket getSocket()
 {
  return socket;
 }

 public void setTimeout (int ms)
  throws IOException
 {
  socket.setSoTimeout (ms);
 }

 public int getTimeout()
  throws IOException
 {
  return socket.getSoTimeout();
 }

 public InputStream getInputStream()
  throws IOException
 {
  return input;
 }

 public OutputStream getOutputStream()
  throws IOException
 {
  return output;
 }

public byte [] peek (int maxSize)
  throws IOException
 {
  // The mark limit equals maxSize, so reset stays valid after reading up to maxSize bytes, and the
  // next reader sees the peeked bytes again.
  input.mark(maxSize);
  byte [] raw = Streams.readFully( input, maxSize );
  input.reset ();
  return raw;
 }


 public void close()
  throws IOException
 {
  // Clearing keepAlive means the server's keep-alive path will not requeue a closed channel; any
  // error from socket.close is swallowed.
  keepAlive = false;

  try
  {
   socket.close();
  }
  catch (Exception e)
  {}
 }

 public XURL getLocalXURL()
 {
  return localXURL;
 }

 public XURL getRemoteXURL()
 {
  return remoteXURL;
 }

 public long getBytesRead()
 {
  return inMonitor != null ? inMonitor.getBytesRead() : -1;
 }

 public long getBytesWritten()
 {
  return outMonitor != null ? outMonitor.getBytesWritten() : -1;
 }

 public void setKeepAlive( boolean _keepAlive )
 {
  keepAlive = _keepAlive;
 }

 public boolean getKeepAlive()
 {
  return keepAlive;
 }

 public void setKeptAlive( boolean _keptAlive )
 {
  keptAlive = _keptAlive;
 }

 public boolean getKeptAlive()
 {
  return keptAlive;
 }

 public static void setDefaultTimeout( int _defaultTimeout )
 {
  defaultTimeout = _defaultTimeout;
 }

public static int getDefaultTimeout()
 {
  return defaultTimeout;
 }

public static void setDefaultBufferSize( int _defaultBufferSize )
 {
  defaultBufferSize = _defaultBufferSize;
 }

 public static int getDefaultBufferSize()
 {
  return defaultBufferSize;
 }

 private XURL
 asXURL( String protocol, InetAddress address, int port )
 {
  // getHostAddress gives the textual IP, so these XURLs never carry host names; the file and
  // reference parts are null.
  return new XURL( protocol, address.getHostAddress(), port, null, null );
 }

 public int
 getState()
 {
  return state;
 }

 public void
 setState( int _state )
 {
  state = _state;
 }

 public static void needInstrumentation( boolean request)
 {
   instrumentChannel = request;
 }

}
