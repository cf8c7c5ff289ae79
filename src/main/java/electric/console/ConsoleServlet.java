/*
 * Routes console HTTP requests through an ordered chain of handlers and stops at the first one
 * that claims the request. A process-wide enabled flag gates everything: while it is off, init
 * builds no chain and each request gets the not-available page. The chain is built in init, so
 * enable must have succeeded before the container initialises the servlet. Custom handlers can
 * only be appended after init, because init replaces the array. loadResource is the shared helper
 * the handlers use to write packaged files with a content type.
 */
package electric.console;

import electric.console.handler.DefaultHandler;
import electric.console.handler.IConsoleHandler;
import electric.console.handler.LayoutHandler;
import electric.console.handler.LoggingHandler;
import electric.console.handler.ResourceHandler;
import electric.console.handler.ServiceHandler;
import electric.console.handler.VitalSignsHandler;
import electric.glue.IGLUELoggingConstants;
import electric.glue.config.IGLUEConfigConstants;
import electric.util.array.ArrayUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.license.Enabler;
import electric.util.log.Log;
import electric.util.mime.MIMETypes;
import electric.util.string.Strings;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

public final class ConsoleServlet extends HttpServlet implements IGLUELoggingConstants, IGLUEConfigConstants
{
   /**
    * Static, so all instances in this class loader share it; only enable and disable change it.
    */
   private static boolean enabled = false;
   /**
    * Cleared for good by disable, after which enable throws instead of reviving the console.
    */
   private static boolean allowEnable = true;
   
   /**
    * Dispatch order. ServiceHandler is last and claims every request with path info, so handlers
    * appended later only see null-path requests that no earlier handler took.
    */
   private IConsoleHandler[] dispatchers;

   public ConsoleServlet()
   {
   }
   
   @Override
  public void init() throws ServletException
   {
      if(!isEnabled())
         return;
      
      dispatchers = new IConsoleHandler[]{new DefaultHandler(), new LayoutHandler(), new LoggingHandler(), new VitalSignsHandler(), new ResourceHandler(), new ServiceHandler(this) };
   }
   
   /**
    * Enables the console if the enabler allows it.  Once 
    * disabled, the console cannot be enabled again.  
    */
   public static void enable()
   {
      if(enabled)
         return;
      if(!allowEnable)
         throw new IllegalStateException("Console cannot be enabled once it is disabled");
      // The Enabler result decides the state, so a refused enable leaves the console off but still
      // open to later attempts.
      enabled = Enabler.enable();
   }
   
   /**
    * Indicates whether the console is available.
    * 
    * @return boolean
    */
   public static boolean isEnabled()
   {
      return enabled;
   }
   
   /**
    * Permanently disables the console.  
    */
   public static void disable()
   {
      enabled = false;
      allowEnable = false;
      Log.log(WARNING_EVENT, "real-time console feature disabled");
   }   

   @Override
 public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
   {
      try
      {
         // Any Throwable, Errors included, is printed and swallowed, so no exception reaches the
         // container from here.
         service( getServletContext(), request, response );
      }
      catch ( Throwable t )
      {
         t.printStackTrace();
      }
   }
   
   public void service(ServletContext servletContext, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
   {
      if ( !isEnabled() )
      {
         // The context parameter is used only for this page; the handlers below always receive
         // this servlet's own context.
         loadResource("console/notavailable.html", servletContext, response );
         return;
      }
      
      String path = request.getPathInfo();      
      String query = request.getQueryString();
      
      // parseQueryString rejects null, so a missing query becomes an empty table, which is what
      // DefaultHandler tests for; ?layout=x gives layout mapped to {x}.
      Hashtable<String,String[]> queryData = HttpUtils.parseQueryString(query == null ? "" : query );
      
      // When no handler returns true, the response is left empty.
      for ( int i=0; i<dispatchers.length; i++)
         if ( dispatchers[i].handle(path, queryData, getServletContext(), request, response ) )
            break;
   }
  
   /**
    * Writes the named console resource to the response, 
    * with its MIME type as content type.
    */
   public static void loadResource( String resourcePath, ServletContext context, HttpServletResponse response ) throws IOException
   {
      // An empty path writes nothing, not even a content type.
      if ( resourcePath.length() == 0)
         return;
      
      String mimeType = context.getMimeType(resourcePath);
      // The container's MIME mapping wins; the extension table is consulted only when the
      // container has none.
      if(mimeType == null) 
    	  mimeType = MIMETypes.getMimeType(Strings.extension(resourcePath));
      response.setContentType(mimeType);
      
      byte[] bytes = ClassLoaders.loadResource("file:/" + resourcePath);
      
      response.getOutputStream().write(bytes);
   }
  
   /**
    * Allows a custom handler to process request URLs 
    *   
    * @param handler
    */
   public void addHandler( IConsoleHandler handler)
   {
      dispatchers = (IConsoleHandler[])ArrayUtil.addElement(dispatchers, handler);      
   }
  
   /**
    * Allows a custom handler to contribute to the console.  A 
    * IConsoleHandler instance has to have a no-arg constructor or 
    * a constructor that accepts a reference to the console servlet.
    *  
    * @param className
    * @throws Exception
    */
   public void addHandler( String className) throws Exception
   {
      Class clazz = ClassLoaders.loadClass(className);
      Object handler = null;

      Constructor constructor;
      try
      {
         // getConstructor sees only public constructors, so the servlet-taking form must be public
         // to be chosen. The ConsoleServlet class is resolved once and cached in
         // consoleServletClass.
         constructor = clazz.getConstructor( new Class[]{consoleServletClass == null ? (consoleServletClass = classForName("electric.console.ConsoleServlet")) : consoleServletClass} );
      }
      catch ( NoSuchMethodException e )
      {
         constructor = null;
      }

      if ( constructor != null )
         handler = constructor.newInstance( new Object[]{ this } );         
      else 
         handler = clazz.newInstance();
         
      dispatchers = (IConsoleHandler[])ArrayUtil.addElement(dispatchers, handler);
   } 
   
   static Class consoleServletClass;   
   
   static Class classForName(String className)
   {
      Class c = null;      
      try
      {
         c = Class.forName(className); 
      }
      catch (ClassNotFoundException e1)
      {
         // Wrapped as an unchecked error so the inline lookup in addHandler needs no
         // checked-exception handling.
         throw new NoClassDefFoundError( e1.getMessage() );
      }
      
      return c;      
   }
}
