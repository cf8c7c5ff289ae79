package electric.glue.context;

import electric.glue.IGLUEContextConstants;
import electric.http.cookies.ICookieListener;
import electric.soap.ISOAPInterceptor;
import electric.soap.security.WSSContext;
import electric.util.Context;
import electric.util.mime.IDataHandler;

import java.util.Enumeration;

/**
 * use to access run-time request options of Glue clients
 */
public class ProxyContext extends Context implements IGLUEContextConstants
{
  /**
   * sets the authentication method to use when accessing secured documents
   * @param method either 'digest' or 'basic'
   * @see #setDigestAuthMethod()
   * @see #setBasicAuthMethod()
   */
  public void setAuthMethod( String method )
  {
    // Any string is stored. The Digest/Basic checks below compare it ignoring case.
    setProperty( "authMethod", method );
  }

  /**
   * @return the authentication method used when accessing secured documents. May be null
   * @see #isDigestAuthMethod()
   * @see #isBasicAuthMethod()
   */
  public String getAuthMethod()
  {
    return getStringProperty( "authMethod" );
  }

  /**
   * sets the the method of authentication to "digest" to access secured documents. Digest authorization
   *  specifies that a digest of the user password and other password related information be sent to the service.
   */
  public void setDigestAuthMethod()
  {
    // Stored capitalized as "Digest". isDigestAuthMethod ignores case, so the lowercase "digest"
    // named in setAuthMethod's comment also matches.
    setAuthMethod( "Digest" );
  }

  /**
   * @return true if authentication method is "digest" to access secured documents
   */
  public boolean isDigestAuthMethod()
  {
    // equalsIgnoreCase(null) is false, so when no method is set this returns false, and so does
    // isBasicAuthMethod.
    return "Digest".equalsIgnoreCase( getAuthMethod() );
  }

  /**
   * sets the the method of authentication to "basic" to access secured documents.
   */
  public void setBasicAuthMethod()
  {
    setAuthMethod( "Basic" );
  }

  /**
   * @return true if authentication method is "basic" to access secured documents
   */
  public boolean isBasicAuthMethod()
  {
    return "Basic".equalsIgnoreCase( getAuthMethod() );
  }

  /**
   * used to set the authentication credentials to the specified values. These credentials may be
   * used to satisfy a "401 - Authorization Reqired" response from a server.
   */
  public void setAuthentication( String user, String password )
  {
    // User and password are two separate properties. Calling setAuthUser alone leaves any earlier
    // password in place.
    setAuthUser( user );

    setAuthPassword( password );
  }

  /**
   * sets the password to use to access secured documents
   */
  public void setAuthPassword( String password )
  {
    setProperty( "authPassword", password );
  }

  /**
   * @return the password used to access secured documents. Can be null.
   */
  public String getAuthPassword()
  {
    return getStringProperty( "authPassword" );
  }

  /**
   * sets the user to use to access secured documents
   */
  public void setAuthUser( String user )
  {
    setProperty( "authUser", user );
  }

  /**
   * @return the user used to access secured documents. Can be null.
   */
  public String getAuthUser()
  {
    return getStringProperty( "authUser" );
  }

  /**
   * used to add a cookie listener. Will be notified of cookie state changes for requests and responses
   * @see electric.http.cookies.ICookieListener
   */
  public void addCookieListener( ICookieListener listener )
  {
    addProperty( "cookieListener", listener );
  }

  /**
   * @return an enumeration of cookie listetners
   */
  public Enumeration getCookieListeners()
  {
    return getProperties( "cookieListener" );
  }
  
  /**
   * sets the directory to store data iff option enabled
   * @see #setDataHandler
   */
  public void setDataDirectory( String dir )
  {
    setProperty( "dataDirectory", dir );
  }
  
  /**
   * sets the custom data handler for the specified content type
   * 
   * @param contentType 
   * @param dataHandler
   */
  public void setDataHandler( String contentType, IDataHandler dataHandler )
  {
    // The key joins the content type and "dataHandler" with a space, e.g. "text/xml" gives
    // "text/xml dataHandler". A reader must build exactly the same string to find the handler.
    setProperty( contentType + " " + "dataHandler", dataHandler );
  }

  /**
   * sets the endpoint of where the service is located, overriding the endpoint given in the soap stub
   * @param endpoint a valid URL
   */
  public void setEndpoint( String endpoint )
  {
    setProperty( "endpoint", endpoint );
  }
  
  /**
   * @return the endpoint to use when invoking service
   */ 
  public String getEndpoint()
  {
    return getStringProperty( "endpoint" );    
  }

  /**
   * sets max amount of time in milliseconds to wait when reading from socket. Once timeout
   *  has expired, an exception is thrown causing the client to kill the connection.
   */
  public void setClientSocketReadTimeout( long timeout )
  {
    // Stored as a decimal string, e.g. 30000 becomes "30000", and parsed back by the getter.
    setProperty( "clientSocketReadTimeout", Long.toString( timeout ) );
  }
  
  /**
   * @return max amount of time in milliseconds to wait when reading from socket
   */
  public long getClientSocketReadTimeout()
  {
    String timeout = getStringProperty( "clientSocketReadTimeout" );
    
    // -1 means no timeout was set. A non-numeric string stored under this key through setProperty
    // makes Long.parseLong throw NumberFormatException.
    return (timeout == null)? -1 : Long.parseLong( timeout );
  }
  
  /**
   * sets to keep-alive HTTP connections. By default is true.
   */
  public void setKeepAlive( boolean state )
  {
    setProperty( "keepAlive", state? "true" : "false" );
  }
  
  /**
   * @return true if should keep HTTP connections alive, otherwise false. By default is true.
   */
  public boolean isKeepAlive()
  {
    return getBooleanProperty( "keepAlive", true );
  }
  
  /**
   * sets options for making HTTP connections using a proxy
   * @param host proxy host
   * @param port proxy port
   * @param user proxy user, null if none
   * @param password proxy password, null if none
   */
  public void setProxy( String host, int port, String user, String password )
  {
    // All four values are overwritten on every call, so passing null for user or password replaces
    // any earlier proxy credentials.
    setProxyHost( host );
    setProxyPort( port );
    setProxyUser( user );
    setProxyPassword( password );
  }
  
  /**
   * sets the IP host address to use when connecting through a proxy.
   */ 
  public void setProxyHost( String host )
  {
    setProperty( "httpProxyHost", host );
  }
  
  /**
   * @return IP host address to use when connecting through a proxy
   */
  public String getProxyHost()
  {
    return getStringProperty( "httpProxyHost" );
  }
  
  /**
   * sets the port to use when connecting through a proxy.
   */ 
  public void setProxyPort( int port )
  {
    // Stored as a string. getProxyPort reads it with getIntProperty and returns -1 when it is
    // unset.
    setProperty( "httpProxyPort", Integer.toString( port ) );
  }
  
  /**
   * @return the port to use when connecting through a proxy
   */
  public int getProxyPort()
  {
    return getIntProperty( "httpProxyPort", -1 );
  }
  
  /**
   * sets the user to use when connecting through a proxy
   */ 
  public void setProxyUser( String user )
  {
    setProperty( "httpProxyUser", user );
  }
  
  /**
   * @return the user to use when connecting through a proxy
   */
  public String getProxyUser()
  {
    return getStringProperty( "httpProxyUser" );
  }
  
  /**
   * sets the password to use when connecting through a proxy
   */ 
  public void setProxyPassword( String password )
  {
    setProperty( "httpProxyPassword", password );
  }
  
  /**
   * @return the password to use when connecting through a proxy
   */
  public String getProxyPassword()
  {
    return getStringProperty( "httpProxyPassword" );
  }
  
  /**
   * add inbound soap response interceptor to client. Inbound interceptors handle data
   * arriving from the service.
   * 
   * @see electric.soap.ISOAPInterceptor
   */
  public void addInboundSoapResponseInterceptor( ISOAPInterceptor interceptor )
  {
    addProperty( "inboundSoapResponseInterceptor", interceptor );
  }

  /**
   * gets all the inbound soap response interceptors
   * @return Enumeration of ISOAPInterceptor objects
   */
  public Enumeration getInboundSoapResponseInterceptors()
  {
    return getProperties( "inboundSoapResponseInterceptor" );
  }

  /**
   * add outbound soap request interceptor to client. Outbound interceptors handle data being 
   * sent to a service. They are also used to intercept data when a service returns a
   * SOAP fault.
   * 
   * @see electric.soap.ISOAPInterceptor
   */
  public void addOutboundSoapRequestInterceptor( ISOAPInterceptor interceptor )
  {
    addProperty( "outboundSoapRequestInterceptor", interceptor );
  }

  /**
   * gets all the outbound soap request interceptors
   * @return Enumeration of ISOAPInterceptor objects
   */
  public Enumeration getOutboundSoapRequestInterceptors()
  {
    return getProperties( "outboundSoapRequestInterceptor" );
  }
  /**
   * gets the namespace prefix used to latch invocations to the proper RPC namespace.
   * 
   * @return null if not set
   */
  public String getRPNamespace()
  {
    // Cast to String, so a non-String stored under "rpNamespace" throws ClassCastException here.
    return (String)getProperty( "rpNamespace" );
  }  
  /**
   * this sets the namespace prefix used to latch invocations to the proper RPC namespace
   *  without having to regenerate the proxy classes. For example, if you requested a proxy
   *   to a service pinned to http://services.example/MathService, but you wanted to 
   *   invoke the service but change the namespace to http://pickupnamespace. You would do the
   *   following
   *   <p/>
   *   <PRE>
   *   
   *       Glue.addNamespace( "pickup", "http://pickupnamespace", MathService.class );
   *       proxy.setRPNamespace( "pickup" );
   *   </PRE>
   */
  public void setRPNamespace( String rpNamespace )
  {
    setProperty( "rpNamespace", rpNamespace );
  }
  
  /**
   * gets enumeration of router intermediaries to send forward requests to service provider
   */
  public Enumeration getForwardIntermediaries()
  {
    // Entries come back in the order addForwardIntermediary appended them under "fwdRoute".
    return getProperties( "fwdRoute" );
  }
  
  /**
   * adds specified SOAP intermediary to use when sending request to actual service endpoint
   * @see #getForwardIntermediaries
   */
  public void addForwardIntermediary( String fwdIntermediary )
  {
    addProperty( "fwdRoute", fwdIntermediary );
  }
  
  /**
   * @return the client id, null if not set
   */
  public String getClientID()
  {
    // The key is "clientId" with a lowercase d, unlike the method name. setClientID uses the same
    // key.
    return (String)getProperty( "clientId" );
  }
  
  /**
   * sets the clientID, this id is sent in the "clientID" SOAP header of every outgoing request
   *  and is used by Glue routers to pinpoint client requests.
   */
  public void setClientID( String clientID )
  {
    setProperty( "clientId", clientID );
  }
  
  /**
   * sets the encoding to use in places where documents such as SOAP envelope are encoded with XML. 
   *  If null, system defaults are use.
   *  
   *  <P>Examples:
   *  <PRE>UTF-8   (default)</PRE>
   *  <PRE>UTF-16  When this value is set, SOAP Envelopes are sent in UTF-16 encoding.
   *  @see electric.xml.io.IOptions
   */
  public void setXMLEncoding( String encoding )
  {
    setProperty( "xmlEncoding", encoding );
  }
  
  /**
   * @return the outbound XML encoding, otherwise null if not set
   * @see #setXMLEncoding
   */
  public String getXMLEncoding()
  {
    return getStringProperty( "xmlEncoding" );
  }
  
  /**
   * associates the WSSContext this service or proxy. This is necessary for using WS Security for
   *  service => client communication.
   */
  public void setWSSContext( WSSContext wssContext )
  {
    setProperty( "wssContext", wssContext );
  }
  
  /**
   * @return the WSSContext associated with the service or proxy, otherwise null
   */
  public WSSContext getWSSContext()
  {
    return (WSSContext)getProperty( "wssContext" );
  }

  /**
   * sets a metadata context value. Metadata is included in the messages context. This metadata is entry into
   *  this proxy and are transmitted to peers.
   * 
   * @see #addMetadata
   */
  public void setMetadata( String name, String data )
  {
    // Metadata lives in one nested Context stored under "metadata". setMetadata and addMetadata
    // share it.
    Context metadata = (Context)getProperty( "metadata" );
    
    // Created only on first use. Later calls find it and add to the same nested context instead of
    // making a new one.
    if ( metadata == null )
    {
      metadata = new Context();
      addProperty( "metadata", metadata );
    }
    
    // Replaces any earlier value for this name inside the nested context, whereas addMetadata
    // appends.
    metadata.setProperty( name, data );
  }  

  /**
   * adds a metadata context value. Metadata is included in the messages context. This metadata is entry into
   *  this proxy and are transmitted to peers.
   * 
   * @see #setMetadata
   */
  public void addMetadata( String name, String data )
  {
    Context metadata = (Context)getProperty( "metadata" );
    
    if ( metadata == null )
    {
      metadata = new Context();
      addProperty( "metadata", metadata );
    }
    
    metadata.addProperty( name, data );
  }  
  
  /**
   * sets the default style. Can be one of either <code>document</code> or 
   * 
   * <p>rpc (remote procedure call)
   * 
   * <p>
   * Document literal states that an Web service operations exchange literal XML documents between
   * caller and callee.
   * 
   * <p/>
   * RPC suggests that Web service operations represent procedural calls (with arguments and 
   * return values) to remote object.
   */
  public void setStyle( String style )
  {
    setProperty( "style", style );
  }  
  
  /**
   * sets document style
   * @see #setStyle
   */
  public void setDocumentStyle()
  {
    // Lowercase "document", matching the value named in setStyle's comment.
    setStyle( "document" );
  }
  
  /**
   * sets rpc style
   * @see #setStyle
   */
  public void setRPCStyle()
  {
    setStyle( "rpc" );
  }
  
  /**
   * @return the style of encoding
   * @see #setStyle
   */
  public String getStyle()
  {
    return getStringProperty( "style" );
  }
}
