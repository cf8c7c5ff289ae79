package electric.service.object;

import electric.directory.DirectoryException;
import electric.directory.IContainer;
import electric.glue.context.ThreadContext;
import electric.proxy.IReference;
import electric.registry.Registry;
import electric.service.IActivationConstants;
import electric.service.INeedInstantiator;
import electric.service.IService;
import electric.service.descriptor.MethodDescriptor;
import electric.service.reference.ReferenceFactories;
import electric.servlet.cookies.Cookies;
import electric.util.Context;
import electric.util.Value;
import electric.util.WrappedException;
import electric.util.XURL;
import electric.util.array.ArrayUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.classloader.IHasClassLoader;
import electric.util.constructor.Constructor;
import electric.util.constructor.IInstantiator;
import electric.util.java.JavaInterface;
import electric.util.reflect.Invocation;
import electric.util.reflect.JavaComment;
import electric.util.reflect.Reflect;
import electric.util.string.Strings;
import electric.wsdl.WSDL;
import electric.wsdl.loader.WSDLLoader;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The ObjectService class is the base class for the various services that enable web services to be created from
 * Java objects.
 */
public class ObjectService implements IService, IContainer, IReference, IHasClassLoader, INeedInstantiator
{
  //properties
  
  private Context context = new Context(); //properties for service
    
    
  //cached values
  private Object       object;
  private String       className;
  private Class        javaClass;
  private String       description;
  /**
   * -1 means the activation mode has not been resolved yet. getMode reads the "activation"
   * property on first use and caches the result here.
   */
  private int          mode = -1;
  private WSDL         wsdl;
  private String       path;
  private Class[]      interfaces;
  private MethodDescriptor[] methods;
  private IInstantiator instantiator;
  private IReference   referenceChain;

  /**
   * Methods implemented by Object are left out of the default method list that getMethods builds
   * when no "method" properties are configured.
   */
  private static final Class[] EXCLUDED = { Object.class };
  private static final String[] NO_ARGS = new String[0]; 

  
  /**
   * Constructor for ObjectService.
   */
  protected ObjectService()
  {
  }

  
  /**
   * Constructor for ObjectService.
   */
  public ObjectService( Object object )
  {
    // A Class argument records only the type, and instances are then made on demand. Any other
    // value is kept as the application-mode instance.
    setObject( object );
    setDescription( "instance of " + (object instanceof Class ? object : object.getClass()) );
  }
    
    
  /**
   * Constructor for ObjectService.
   */
  public ObjectService( String className )
  {
    this.className = className;
    // An empty argument list means the no-argument constructor of the named class is used.
    instantiator   = new Constructor( className, NO_ARGS );
    setDescription( "instance of " + className );
  }

  
  /**
   * Return a string representation of the service for diagnostic purposes
   */
  public String toString()
  {
    return "ObjectService( className=" + getClassName() + ", mode=" + getModeString() + " )"; 
  }

  
  /**
   * Called by the garbage collector on an object when garbage collection determines that there are no more references to
   * the object.
   * 
   * @exception Throwable
   */
  protected void finalize() throws Throwable 
  {
    super.finalize();
  }

  
  /**
   * Returns the context.
   * 
   * @return Context
   */
  public synchronized Context getContext()
  {
    return context;
  }
    

  /**
   * Set the context
   * 
   * @param context
   */
  public synchronized void setContext( Context context )
  {
    this.context = context;
  }
    
    
  /**
   * Returns the path to this service object.
   * 
   * @return String
   */
  public synchronized String getPath()
  {
    if ( path != null )
    {
      return path;
    }

    // The registry path is looked up once and cached. Session activation also uses it as the
    // session attribute key.
    path = Registry.getPath( "/", this );

    return path;
  }

  
  /**
   * Returns the description of the service that is used in the WSDL doc.
   * 
   * @return String
   */
  public synchronized String getDescription()
  {
    if ( description != null )
    {
      return description;
    }   
    
    // An explicit "description" property takes precedence. The default is only computed when the
    // property is absent.
    description = context.getStringProperty( "description" );
    
    if ( description == null )
    {
      description = getDefaultDescription();
    }
    
    return description;
  }
    
    
  /**
   * Set the description for the service that is used in the service's WSDL and HTML pages.
   * 
   * @param description the description.
   */
  public synchronized void setDescription( String description )
  {
    this.description = description;
    // The description is also stored in the context, so it travels with the service's properties.
    context.setProperty ( "description", description );
  }
    
  
  /**
   * Returns the default description of the service that is used in the servce's WSDL and HTML pages.
   * 
   * @return String
   */
  public String getDefaultDescription()
  {       
    try
    {
      // The first declared method that implements a commented interface supplies the text. If none
      // qualifies, the result is "<className> web service", e.g. "Foo web service" for className
      // "Foo".
      Method[] methods = instantiator.getReturnType().getDeclaredMethods();
      
      for ( int i=0; i<methods.length; i++ )
      {
        Method m  = Reflect.getInterfaceMethod( methods[ i ] );
        
        if ( m != null )
        {
          JavaInterface iface = JavaInterface.getInterface( m.getDeclaringClass() );
          
          if ( iface != null )
          {
            JavaComment comment = iface.getComment();
            
            if ( (comment != null) && (comment.getText() != null) )
            {
              return comment.getText().trim();
            }
          }
        }
      }
    }
    catch ( ClassNotFoundException e )
    {
      //ignore
    }
    
    return getClassName() + " web service";
  }
    
    
  /**
   * Returns the instance of the object.
   * 
   * @return Object
   */
  public synchronized Object getObject()
  {
    try 
    {
      // 0 keeps one shared instance, 1 builds a new instance per call, and 2 keeps one instance
      // per HTTP session.
      switch ( getMode() )
      {
        case 0:
        {
          return getApplicationObject();        
        }
        case 1:
        {
          return getRequestObject();
        }
        case 2:
        {
          return getSessionObject();
        }
      }
    } 
    catch ( Exception e ) 
    {
      // Checked instantiation failures are rethrown unchecked because getObject declares no
      // exceptions.
      throw new WrappedException( e );
    }
    
    return null;
  }

  
  /**
   * Return the target object for application activated services
   */
  private Object getApplicationObject() throws InstantiationException
  {
    // The instance is created lazily on first use. Callers reach this through the synchronized
    // getObject, so only one instance is created.
    if ( object == null )
    {
      object = newInstance();
    }
    
    return object;
  }

  
  /**
   * return the target object for request activated services
   */
  private Object getRequestObject() throws InstantiationException
  {
    return newInstance();
  }
  

  /**
   * Return the target object for session activate services
   */
  private Object getSessionObject() throws IllegalAccessException, InstantiationException
  {
    HttpSession session = getSession();
    // The instance is keyed by this service's path, so each service gets its own object within a
    // session.
    Object      object  = session.getAttribute ( getPath() );  
          
    if ( object == null )
    {
      session.setAttribute ( getPath(), object = newInstance() );
    }    
    
    return object;
  }
   
  
  /**
   * Return the current session.
   */
  private HttpSession getSession() throws IllegalAccessException, InstantiationException
  {
    HttpServletRequest request = ThreadContext.getHttpRequest();
    
    if ( request == null )
    {
      throw new InstantiationException( 
        "unable to obtain HTTP request. services with session activation can be invoked only via HTTP" );
    }

    // Passing false detects a missing session instead of silently creating one.
    HttpSession session = request.getSession ( false );
    
    if ( session == null )
    {
      Cookie[]      cookies = request.getCookies();
      final String NAME = "TME-GLUE-Session";
      Cookie sessionCookie = Cookies.getCookie( cookies, NAME );
      // If the client still sends the session cookie but the server has no session, the session
      // has expired. The cookie is cleared with max age 0 and the call is rejected, rather than
      // handing the client a fresh object.
      if ( sessionCookie != null )
      {
        HttpServletResponse response = ThreadContext.getHttpResponse();
        sessionCookie.setMaxAge( 0 );
        response.addCookie( sessionCookie );
        throw new IllegalAccessException( "session has expired. cannot create new session object" );
      }
      
      // A new session is only started when the client presented no session cookie.
      session = request.getSession ( true );
    }
            
    return session;
  }
  

  /**
   * Creates a new instance of the object.
   * 
   * @exception InstantiationException Thrown if the object cannot be instantiated.
   */
  private Object newInstance() throws InstantiationException
  {
    try 
    {
      return instantiator.newInstance();
    } 
    catch ( Throwable e ) 
    {
      // Only the cause's toString is kept. Its stack trace is not carried along.
      throw new InstantiationException( e.toString() );
    }
  }

  
  /**
   * Set the instantiator used to construct the service.
   * 
   * @param instantiator
   */
  public void setInstantiator( IInstantiator instantiator )
  {
    this.instantiator = instantiator;
  }

  
  public IInstantiator getInstantiator()
  {
    return instantiator;
  }
  
  
  /**
   * set the object
   * 
   * @param object
   */
  protected void setObject( Object object )
  {
    if ( object instanceof Class )
    {
      setClass( (Class) object );
    }
    else
    {
      setClass( object.getClass() );
      // The instance must be assigned after setClass, because setClass clears the object field.
      this.object = object;
    }
  }

  
  /**
   * Returns the className.
   * 
   * @return String
   */
  public synchronized String getClassName()
  {
    if ( className != null )
    {
      return className;
    }
    
    // The class name falls back to the "className" property and stays null if that property is
    // absent too.
    className = context.getStringProperty( "className" );

    return className;
  }

  
  /**
   * Sets the class. Note the that ObjectService does NOT keep a reference to the object itself, only its classs.
   * 
   * @param javaClass The javaClass to set
   */
  public synchronized void setClass( Class javaClass )
  {
    className = javaClass.getName();
    object    = null;
    this.javaClass = javaClass;
    context.setProperty ( "className", className );
    // The default instantiator uses the no-argument constructor. It loads the class through the
    // class's own loader, so classes not visible to other loaders still resolve.
    instantiator = new Constructor( className, new String[ 0 ] );
    instantiator.setClassLoader( javaClass.getClassLoader() );
  }

  
  /**
   * Check whether the className is valid and throw an IllegalArgumentException if it isn't
   * 
   * @param className
   * @exception IllegalArgumentException
   */
  public static void validateClassName( String className ) throws IllegalArgumentException
  {
    if ( className == null ) 
    {
      throw new IllegalArgumentException( "missing class name" );
    }
  }
 

  /**
   * Returns the javaClass.
   * 
   * @return Class
   */
  public synchronized Class getJavaClass()
  {
    if ( javaClass != null )
    {
      return javaClass;
    }

    try 
    {
      String className = getClassName();    
      if ( className != null )
      {
        // The class is only loaded by name when no Class was supplied directly.
        javaClass = ClassLoaders.loadClass( className );
      }
    }
    catch( Exception e )
    {
      throw new WrappedException( e );
    }
    
    return javaClass;
  }
    
    
  /**
   * Sets the mode that determines when a instance of the class is instantiated.
   * 
   * @param mode index into IActivationConstants.modes
   */
  public synchronized void setMode( int mode )
  {
    this.mode = mode;
    context.setProperty ( "activation", getModeString() );
  }
    

  /**
   * The mode determines how long the object instance remains valid:
   * <ul>
   *    <li>application - remains valid while associated with application
   *    <li>request     - remains valid for current message exchange
   *    <li>session     - remains valid while associated with associated session
   * </ul>
   * 
   * @return int The mode, an index into IActivationConstants.modes. Defaults to 0.
   */
  public synchronized int getMode()
  {
    if ( mode != -1 )
    {
      return mode;
    }    
    
    String modeStr = context.getStringProperty ( "activation" );
     
    // An absent "activation" property means application mode (0).
    if ( modeStr == null )
    {
      mode = 0;
    }
    else
    {
      setMode( modeStr );
    }
    
    return mode;
  }
    
    
  /**
   * Converts a string to a mode integer.
   * 
   * @param string One of: application, request, session
   * @return int -1 if string doesnt identify a mode
   */
  public static int getMode( String string )
  {    
    for ( int i=0; i<IActivationConstants.modes.length; i++ )
    {
      if ( IActivationConstants.modes[ i ].equalsIgnoreCase( string ) )
      {
        return i;
      }
    }
    
    return -1;
  }
  
  
  /**
   * Return mode as a string
   */
  public String getModeString()
  {
    // getMode() must return a valid index into IActivationConstants.modes here.
    return IActivationConstants.modes[ getMode() ]; 
  }
  

  /**
   * Sets the mode
   * 
   * @param mode
   */
  public void setMode( String mode ) throws IllegalArgumentException
  {
    // Unrecognised strings are rejected by validateMode with an IllegalArgumentException.
    validateMode( mode );
    setMode( getMode( mode ) );
  }


  /**
   * Check whether the mode is valid and throw an IllegalArgumentException if the mode is invalid
   * 
   * @param mode
   * @exception IllegalArgumentException
   */
  public static void validateMode( String mode ) throws IllegalArgumentException
  {
    if ( getMode( mode ) == -1 )  
    {
      throw new IllegalArgumentException( "mode can only be application, request or session" );
    }
  }
  
  
  /**
   * Returns the interfaces. Empty if none are configured.
   * 
   * @return Class[]
   */
  protected synchronized Class[] getInterfaces() throws ClassNotFoundException
  {
    if ( interfaces != null )
    {
      return interfaces; 
    }
    
    // An empty array is cached, so "no interfaces" is not recomputed. Each "interface" property is
    // loaded through this service's class loader.
    interfaces = new Class[ 0 ];
    
    for ( Enumeration intfNames=context.getProperties( "interface" ); intfNames.hasMoreElements(); )  
    {
      String name = (String) intfNames.nextElement();
      Class intf = ClassLoaders.loadClass( name, getClassLoader() );
        
      interfaces = (Class[]) ArrayUtil.addElement ( interfaces, intf );
    }

    return interfaces;
  }
  
   
  /**
   * Returns the methods.
   * 
   * @return MethodDescriptor[]
   */
  protected synchronized MethodDescriptor[] getMethods() throws NoSuchMethodException, ClassNotFoundException
  {
    if ( methods != null )
    {
      return methods;
    }

    Enumeration methodDescriptors = context.getProperties( "method" );
    methods = new MethodDescriptor[ 0 ];
    
    // When any "method" descriptors are configured, they alone define the exposed methods.
    // Otherwise every public method of the class not implemented by Object is exposed.
    if ( methodDescriptors.hasMoreElements() )
    {      
      //pluck out methods from properties
      while ( methodDescriptors.hasMoreElements() )
      {
        MethodDescriptor method = (MethodDescriptor) methodDescriptors.nextElement();
        // Each configured descriptor is bound to the service class before it is used.
        method.initialize( getJavaClass() );
        methods = (MethodDescriptor[]) ArrayUtil.addElement ( methods, method );
      }
    }
    else
    {
      //select methods from class

      Method[] classMethods = Reflect.getMethodsNotImplementedBy( getJavaClass().getMethods(), EXCLUDED );
    
      for ( int i=0; i<classMethods.length; i++ )
      {
        methods = (MethodDescriptor[]) ArrayUtil.addElement ( methods, new MethodDescriptor( classMethods[ i ] ) );
      }
    }
    
    return methods;
  }
    
    
  /**
   * Return the path to the target object.
   * 
   * @param target the target object.
   * @return the path string from the service to the target object, or null if target is not this service's object.
   * @exception DirectoryException
   */
  public String getPath( Object target ) throws DirectoryException
  {
    // Identity comparison: "" means the target is this service's held object, and null means it is
    // not.
    return (object == target) ? "" : null;
  }

  
  /**
   * invoke a method on the target object.
   * 
   * @param method  the method to invoke
   * @param args    the method arguments.
   * @return the object returned by the invocation.
   * @exception Throwable
   */
  public Value invoke( Method method, Object[] args, Context context ) throws Throwable
  {
    // getObject is resolved on every call, so in request mode each invocation runs on a new
    // instance.
    return Invocation.invoke( getObject(), method, args );
  }

  
  /**
   * invoke a method on the target object.
   * 
   * @param methodName  the method to invoke
   * @param args        the method arguments.
   * @return the object returned by the invocation.
   * @exception Throwable
   */
  public Value invoke( String methodName, Object[] args, Class[] classes, Context context ) throws Throwable
  {
    return Invocation.invoke( getObject(), methodName, args, classes );
  }

   
  /**
   * invoke a method on the target object.
   * 
   * @param name  the name of the method.
   * @param args  the method arguments as strings.
   * @return the returned object, wrapped as a Value
   * @exception Throwable
   */
  public Value invoke( String name, String[] args, Context context ) throws Throwable
  {
    return Invocation.invoke( getObject(), name, args );
  }

  
  /**
   * @see electric.util.classloader.IHasClassLoader#getClassLoader()
   */
  public ClassLoader getClassLoader()
  {
    return instantiator.getClassLoader();
  }
  
  
  /**
   * Return a reference to this service
   */
  public IReference getReference()
  {
    if ( referenceChain == null )
    {
      // The chain is built once and cached. Factories registered later do not affect it.
      referenceChain = ReferenceFactories.getReferenceChain( this, this );
    }
    
    return referenceChain;
  }
  

  /**
   * Returns the WSDL interface of the service.
   * 
   * @return WSDL
   */
  public WSDL getWSDL()
  {
    if ( wsdl != null )
    {
      return wsdl;
    }

    try
    {
      // The service is published on the thread context while the WSDL is built. The finally block
      // always removes it again.
      ThreadContext.setProperty( "service", this );
    
      String name = Strings.getLocalJavaName( getClassName() );
      String targetNamespace = WSDL.getTargetNamespace( name, context );
      
      XURL[] endpoints  = getEndpoints();
      Class[] interfaces = getInterfaces();
      
      // Configured interfaces take precedence in describing the WSDL. Otherwise the method
      // descriptors are used.
      if ( interfaces.length > 0 )
      {
        wsdl = WSDLLoader.getWSDL( name, targetNamespace, endpoints, getDescription(), context, getJavaClass(), interfaces );
      }
      else
      {
        wsdl = WSDLLoader.getWSDL( name, targetNamespace, endpoints, getDescription(), context, getMethods() );        
      }
    }
    catch( Exception e )
    {
      // On failure wsdl stays null and is not cached, so the next call tries again.
      e.printStackTrace();
    }
    finally
    {
      ThreadContext.removeProperty( "service" );
    }
    
    return wsdl;
  }
  
  /**
   * return all endpoints for the service.
   * 
   * @return XURL array
   * @exception MalformedURLException
   */
  protected XURL[] getEndpoints() throws MalformedURLException
  {
    XURL[] endpoints = null;
    
    //first check if the endpoints are specified
    Enumeration e = context.getProperties( "endpoint" );
    // Explicit "endpoint" properties override the registry. Each one must parse as an XURL,
    // otherwise a MalformedURLException is thrown.
    if ( e.hasMoreElements() )
    {
      endpoints = new XURL[ 0 ];
      while ( e.hasMoreElements() )
      {
        String endpoint = (String) e.nextElement();
        endpoints = (XURL[]) ArrayUtil.addElement ( endpoints, new XURL( endpoint ) );
      }
    }
    else //otherwise we derive them from the registry 
    {
      //get list of paths
      String[] paths = Registry.getAllPaths( this );
      if ( paths.length == 0 )
      {
        // A service not listed under any registry path falls back to its path from "/", so there
        // is always at least one endpoint.
        paths = new String[]{ Registry.getPath( "/", this ) };
      }
      endpoints = new XURL[ paths.length ];

      for ( int i=0; i<endpoints.length; i++ )
      {
        endpoints[ i ] = new XURL( paths[ i ] );
      }
    }
    
    return endpoints;
  }
}
