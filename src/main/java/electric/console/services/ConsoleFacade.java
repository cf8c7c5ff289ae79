/*
 * Keeps a process-wide registry of console service objects grouped by product and serves it to the
 * console. registerService creates an instance and files it under a lower-cased service name and
 * under its product. getConsoleData calls a uniquely named method on such an object by reflection,
 * passing parsed name=value arguments. getTreeView asks every registered IConsoleModule for tree
 * nodes and returns the assembled tree as XML text. getSystemSnapshot reports memory, thread,
 * socket and request figures independent of the registry.
 */
package electric.console.services;

import electric.glue.context.ThreadContext;
import electric.service.instrumentation.listener.InvocationCounter;
import electric.util.UUID;
import electric.util.array.ArrayUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.io.FastStringWriter;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.util.reflect.MethodLookup;
import electric.util.thread.ThreadPool;
import electric.webserver.WebServer;
import electric.webserver.WebServers;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.NodeWriter;
import electric.xml.Parent;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletResponse;

public class ConsoleFacade implements IConsoleFacade, ILoggingConstants
{  
  /**
   * Checked before the request line is built, so the string is only assembled when this debug
   * logging is on.
   */
  private final static long CONSOLEDEBUG = Log.getCode("CONSOLE_DEBUG");
  /**
   * Lower-cased service name mapped to the single instance created at registration; static, so
   * shared by all facades.
   */
  private static Hashtable services = new Hashtable();
  /**
   * Product name, case kept, mapped to the lower-cased names of its services in registration
   * order.
   */
  private static Hashtable productHash = new Hashtable();
  
  public static void registerService( String productName, String serviceName, String className ) throws ClassNotFoundException, IllegalAccessException, InstantiationException
  {
    Class cls = ClassLoaders.loadClass( className );
    // A new instance on every call. Registering a name again replaces the earlier object but also
    // appends the name again to the product's list, so tree building then visits that service
    // twice.
    services.put( serviceName.toLowerCase(), cls.newInstance() ); 
    
    String[] serviceNames = new String[0]; 
    // addElement's result is reassigned and put back, so the table always holds the latest array.
    if ( !productHash.containsKey(productName) )
    {
      serviceNames = (String[]) ArrayUtil.addElement(serviceNames, serviceName.toLowerCase());
      productHash.put(productName, serviceNames);   
    }
    else
    {
      serviceNames = (String[])productHash.get(productName);
      serviceNames = (String[]) ArrayUtil.addElement(serviceNames, serviceName.toLowerCase());
      productHash.put(productName, serviceNames);
    }       
  }
  
  public Object getConsoleData( String serviceId, String method, String args, String add ) throws Exception
  {    
	if ( Log.isLogging( CONSOLEDEBUG) )
      Log.log( CONSOLEDEBUG, "request for "+serviceId+"\tflag "+add+"\tmethod "+method+"\targs "+args );
	
    try
    {
      // Lower-cased to match the registration keys, which makes service ids case-insensitive.
      serviceId = serviceId.toLowerCase();
      Object object = getServiceObject( serviceId );
      Method m = getMethod( object, method );
      Hashtable table = parseArgs( args );
      disableResponseCache();
      // A console service method therefore takes either no parameters, when args parses to
      // nothing, or exactly one Hashtable.
      return m.invoke( object, (table == null ? new Object[0] : new Object[]{table}) );            
    }
    catch ( Exception e )
    {
      if ( Log.isLogging( EXCEPTION_EVENT ) )
        Log.log( EXCEPTION_EVENT, "exception while processing console's request", e ); 
      
      // Rethrown unchanged, so a failure inside the service method reaches the caller wrapped in
      // the reflective InvocationTargetException.
      throw e;
    }
  }
  
  private void disableResponseCache()
  {
  	HttpServletResponse response = ThreadContext.getHttpResponse();
    // Skipped when the current thread carries no HTTP response.
    if ( response != null )
    {
      response.setHeader( "Cache-Control", "no-cache" );
      response.setHeader( "Expires", "-1" );          
    }          
  }
  
  private Object getServiceObject( String serviceId )
  {
    Object object = services.get( serviceId );
    if( object == null )
      throw new IllegalArgumentException( "invalid service id. service cannot be found" );
    
    return object;    
  }
  
  private Method getMethod( Object object, String method )
  {
  	// Matched by name alone, so a console service must not overload the method names it exposes.
  	Method[] methods = MethodLookup.getMethods( object.getClass(), method );
    if ( methods.length > 1 )
      throw new IllegalArgumentException( "overloaded methods not allowed in console services" );
    if ( methods.length == 0 )
      throw new IllegalArgumentException( "invalid method name. method cannot be found" );
    
    return methods[ 0 ];     
  }
  
  private Hashtable parseArgs( String args )
  {
    StringTokenizer tokenizer = new StringTokenizer( args, ";=" );
    Hashtable table = new Hashtable();
    
    // ; and = are both delimiters and empty tokens collapse: a=1;b=2 and a;1=b;2 both give {a=1,
    // b=2}. A dangling name as in a=1;b makes the second nextToken throw, and that is logged and
    // rethrown by getConsoleData.
    for( ; tokenizer.hasMoreElements(); )
      table.put( tokenizer.nextToken(), tokenizer.nextToken() );
       
    // Null rather than an empty table, so getConsoleData makes a no-argument call.
    return ( table.isEmpty() ) ? null : table;
  }
  
  public Document getSystemSnapshot( String sessionId )
  {  
    Document document = new Document();
    Element root = document.setRoot( "snapshot" );
    root.setAttribute( "timestamp", System.currentTimeMillis()+"" );
    // Used heap in kilobytes: with 64 MB total and 16 MB free this records 49152.
    root.setLong( "Memory", ( Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())/1024 );
    root.setInt( "Threads", ThreadPool.getShared().getAllocated() );
    
    int totalNumberOfOpenSockets = 0;
    WebServer[] webServer = WebServers.getWebServers();
    // Open sockets are summed over the channel sets of every registered web server.
    for( int i=0; i< webServer.length; i++ )
       totalNumberOfOpenSockets += webServer[i].getSocketServer().getChannels().size();
    
    root.setInt( "Sockets", totalNumberOfOpenSockets );
    root.setInt( "Requests", InvocationCounter.getInstance().getTotalRequests() );
    root.setInt( "Failures", InvocationCounter.getInstance().getTotalFailures() );
       
    return document;
  }
  

	public String getTreeView( String sessionId, String parent )
	{
	  // An empty session id starts a new session: a fresh UUID key is generated, all products are
	  // nested under one GLUE node, and the key is returned inside the tree as a sessionId
	  // element.
	  if ( sessionId.equals( "" ) )
	  {
	  	sessionId = new UUID().getKey();
	  	
	    Document document = new Document();
	    Parent root = document.setRoot( "root" );
	    Element glueElement = root.addElement( "Root" );
		 	glueElement.setAttribute( "Name", "GLUE" );
		 	glueElement.setAttribute( "Function", "showDetails" );
		 	glueElement.setAttribute( "Target", "_root" );
		 	glueElement.setAttribute( "Params", "Glue" );
	    
	    // Hashtable enumeration order is unspecified, so products do not appear in registration
	    // order.
	    for( Enumeration enumeration=productHash.keys(); enumeration.hasMoreElements(); )
	    {
	      String productName = (String)enumeration.nextElement();
	      String[] serviceNames = (String[])productHash.get(productName);
	      // Services of the GLUE product hang directly off the GLUE node; every other product gets
	      // its own showDetails node beneath it.
	      if( !productName.equals( "GLUE" ) )
	      {
          Element productElement = glueElement.addElement( productName );
          productElement.setAttribute( "Name", productName );
          productElement.setAttribute( "Function", "showDetails" );
          productElement.setAttribute( "Target", "_root" );
          productElement.setAttribute( "Params", productName );         
          buildSubTree( serviceNames, productElement, sessionId );    
	      }
	      else
	      	buildSubTree( serviceNames, glueElement, sessionId );
	    }
	    
	    root.addElement( "sessionId" ).setText( sessionId );   
	    
	    FastStringWriter writer = new FastStringWriter(256);
	    NodeWriter output = new NodeWriter( writer, 0, false, 0, "" );
	    try
	    {
			document.write( output );
			return writer.toString();
		} catch (IOException e)
	    {
	    }
	    
	    // Null when writing the document fails.
	    return null;
	  }
	  else
	  {	
	    // A known session gets products as top-level nodes, with the GLUE node marked for
	    // expansion and no sessionId element.
	    Document document = new Document();
	    Element root = document.setRoot( "root" );
	    for( Enumeration enumeration=productHash.keys(); enumeration.hasMoreElements(); )
	    {
	      String product = (String)enumeration.nextElement();
	      String[] elements = (String[])productHash.get(product);
	      Element element = root.addElement( product );
	      if ( !product.equals("GLUE") )
	      {
	      	element.setAttribute( "Name", product );
	      	element.setAttribute( "Function", "showDetails" );
	      	element.setAttribute( "Target", "_root" );
	      	element.setAttribute( "Params", product );
	      }
	      else
	      	element.setAttribute( "Expand", "yes" );
	      	
	      buildSubTree( elements, element, sessionId );      
	    }   
	    
	    //write the xml document to a string.
	    FastStringWriter writer = new FastStringWriter(256);
	    NodeWriter output = new NodeWriter( writer, 0, false, 0, "" );
	    try
	    {
	      document.write( output );
	      return writer.toString();
	    } 
	    catch (IOException ex)
	    {
	    } 
	  }   
	  return null;
	}
  
	private void buildSubTree( String[] elements, Element treeView, String sessionId )
	{
	  //configure the tree view elements.
	  for ( int i=0; i< elements.length; i++ )
	  {
	  	Object object = getServiceObject( elements[ i ] );
	  	// Every name in productHash was also put into services by registerService, so the lookup
	  	// does not throw here. Services that are not IConsoleModule add nothing, and a null array
	  	// from a module adds no nodes.
	  	if ( object instanceof IConsoleModule )
	  	{
	  	  Element[] moduleElements = ((IConsoleModule)object).getConsoleTreeViewElement( sessionId );
	  	  if ( moduleElements != null )
	  	  {
	  	    for(int j=0 ; j< moduleElements.length; j++ )
  	      treeView.addElement( moduleElements[ j ] );          
	  	  }    
	  	} 
	  }
	}
}
