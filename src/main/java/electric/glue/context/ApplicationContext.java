package electric.glue.context;

import electric.glue.IGLUEContextConstants;
import electric.soap.ISOAPInterceptor;
import electric.util.Context;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * use to access run-time options of the application. ApplicationContext can modify the following:
 * 
 * <PRE>
 *   electric.mappings      file with schema mappings
 *   jndiProperties         java.util.Hashtable containing JNDI properties
 * </PRE>
 */
public class ApplicationContext implements IGLUEContextConstants
{
  
  /**
   * gets the property value with specified name
   */
  public static Object getProperty( String name )
  {
    // Every method here reads and writes through Context.application(), so ApplicationContext
    // keeps no state of its own and all its values live in that one context.
    return Context.application().getProperty( name );
  }

  /**
   * gets the set of properties, one for each time the name was used in
   * addProperty("name",value)
   */
  public static Enumeration getProperties( String name )
  {
    // Returns every value stored under the name with addProperty, not just the last one, which is
    // how the interceptor lists below collect more than one entry.
    return Context.application().getProperties( name );
  }

  /**
   * gets the boolean property value with specified name
   */
  public static boolean getBooleanProperty( String name, boolean dv )
  {
    return Context.application().getBooleanProperty( name, dv );
  }

  /**
   * gets the string property value with specified name
   */
  public static String getStringProperty( String name )
  {
    return Context.application().getStringProperty( name );
  }

  /**
   * sets the property with specified name to given value
   */
  public static void setProperty( String name, Object value )
  {
    Context.application().setProperty( name, value );
  }

  /**
   * adds the new value to property name
   * 
   * @see #getProperties
   */
  public static void addProperty( String name, Object value )
  {
    Context.application().addProperty( name, value );
  }
  
  /**
   * removes the property with specified name
   * @return the value of the removed property (null if no property by that name was set)
   */
  public static Object removeProperty( String name )
  {
    return Context.application().removeProperty( name );
  }

  /**
   * removes the properties with specified name
   */
  public static Enumeration removeProperties( String name )
  {
    return Context.application().removeProperties( name );
  }
  
  /**
   * sets the path to the mapping file
   */
  public static void setMapPath( String mapPath )
  {
    // The key "electric.mappings" is also read by getMapPath and named in the class comment, so
    // all three must change together.
    setProperty( "electric.mappings", mapPath );
  }

  /**
   * @return path to the mapping file
   */
  public static String getMapPath()
  {
    return getStringProperty( "electric.mappings" );
  }

  /**
   * sets the glue home path
   */ 
  public static void setHome(String home)
  {
    setProperty("glue.home", home);
  }

  /**
   * @return Glue home path
   */
  public static String getHome()
  {
    return getStringProperty("glue.home");
  }
  
  /**
   * sets the glue application home path
   */ 
  public static void setAppHome(String home)
  {
    setProperty("glue.apphome", home);
  }

  /**
   * @return Glue application home path
   */
  public static String getAppHome()
  {
    return getStringProperty("glue.apphome");
  }
  
  /**
   * add inbound soap response interceptor to application. Inbound interceptors handle data arriving
   *  at the application or client.
   * 
   * @see electric.soap.ISOAPInterceptor
   */
  public static void addInboundSoapResponseInterceptor( ISOAPInterceptor interceptor )
  {
    // Interceptors are stored with addProperty, so each call appends another entry under the same
    // key instead of replacing the previous one.
    addProperty( "inboundSoapResponseInterceptor", interceptor );
  }

  /**
   * gets all the inbound soap response interceptors
   * @return Enumeration of ISOAPInterceptor objects
   */
  public static Enumeration getInboundSoapResponseInterceptors()
  {
    return getProperties( "inboundSoapResponseInterceptor" );
  }

 /**
  * add outbound soap request interceptor to application. Outbound interceptors handle data being 
  * sent from a service or client. They are also used to intercept data when a service returns
  *  a SOAP fault.
  * 
  * @see electric.soap.ISOAPInterceptor
  */
 public static void addOutboundSoapRequestInterceptor( ISOAPInterceptor interceptor )
 {
   addProperty( "outboundSoapRequestInterceptor", interceptor );
 }

 /**
  * gets all the outbound soap request interceptors
  * @return Enumeration of ISOAPInterceptor objects
  */
 public static Enumeration getOutboundSoapRequestInterceptors()
 {
   return getProperties( "outboundSoapRequestInterceptor" );
 }
 
  /**
   * add inbound soap request interceptor to application. Inbound interceptors handle data arriving
   *  at the application or client.
   * 
   * @see electric.soap.ISOAPInterceptor
   */
  public static void addInboundSoapRequestInterceptor( ISOAPInterceptor interceptor )
  {
    addProperty( "inboundSoapRequestInterceptor", interceptor );
  }

  /**
   * gets all the inbound soap request interceptors
   * @return Enumeration of ISOAPInterceptor objects
   */
  public static Enumeration getInboundSoapRequestInterceptors()
  {
    return getProperties( "inboundSoapRequestInterceptor" );
  }

 /**
  * add outbound soap response interceptor to application. Outbound interceptors handle data being 
  * sent from a service or client. They are also used to intercept data when a service returns
  *  a SOAP fault.
  * 
  * @see electric.soap.ISOAPInterceptor
  */
 public static void addOutboundSoapResponseInterceptor( ISOAPInterceptor interceptor )
 {
   addProperty( "outboundSoapResponseInterceptor", interceptor );
 }  
  
 /**
  * gets all the outbound soap response interceptors
  * @return Enumeration of ISOAPInterceptor objects
  */
 public static Enumeration getOutboundSoapResponseInterceptors()
 {
   return getProperties( "outboundSoapResponseInterceptor" );
 }

 /**
   * sets the properties to use when looking up JNDI, these properties are given to InitialContext
   */  
  public static void setJndiProperties( Hashtable jndiProperties )
  {
    // The table is stored as given. getJndiProperties casts it back to Hashtable, so any other
    // type put under "jndiProperties" through setProperty makes that getter throw
    // ClassCastException.
    setProperty( "jndiProperties", jndiProperties );    
  }
  
  /**
   * @return the properties to use when looking up JNDI
   */
  public static Hashtable getJndiProperties()
  {
    return (Hashtable)getProperty( "jndiProperties" );    
  }
  
  /**
   * sets to keep-alive HTTP connections. By default is true.
   */
  public static void setKeepAlive( boolean state )
  {
    // Stored as the string "true" or "false". isKeepAlive reads it back with getBooleanProperty.
    setProperty( "keepAlive", state? "true" : "false" );
  }
  
  /**
   * @return true if should keep HTTP connections alive, otherwise false
   */
  public static boolean isKeepAlive()
  {
    // Falls back to true when keepAlive was never set.
    return getBooleanProperty( "keepAlive", true );
  }
    
  /**
   * sets the default style of Web services 
   * @param style can be one of "rpc" or "document"
   */
  public static void setStyle( String style )
  {
    // The value is not checked against "rpc" or "document", so any string is stored.
    setProperty( "style", style );
  }
  
  /**
   * @return default style of Web services 
   */
  public static String getStyle()
  {
    return getStringProperty( "style" );
  }
  /**
   * sets the encoding to use when writing XML documents
   * @param encoding one of "UTF-8" or "UTF-16"
   * @see electric.xml.io.IOptions
   */
  public static void setXmlEncoding( String encoding )
  {
    // The value is not checked against the listed encodings. getXmlEncoding returns whatever was
    // stored.
    setProperty( "xmlEncoding", encoding );
  }
  
  /**
   * @return the encoding to use when writing XML documents
   * @see electric.xml.Document
   */
  public static String getXmlEncoding()
  {
    return getStringProperty( "xmlEncoding" );
  }
  
 }
