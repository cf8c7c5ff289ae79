package electric.uddi.server;

import electric.glue.IGLUELoggingConstants;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.Servers;
import electric.server.http.ServletServer;
import electric.uddi.Assertion;
import electric.uddi.Authorization;
import electric.uddi.Binding;
import electric.uddi.Business;
import electric.uddi.DispositionReport;
import electric.uddi.ICommand;
import electric.uddi.IUDDIConstants;
import electric.uddi.IUDDIListener;
import electric.uddi.IUDDIServer;
import electric.uddi.Service;
import electric.uddi.Subscription;
import electric.uddi.TModel;
import electric.uddi.UDDIException;
import electric.uddi.admin.IAdmin;
import electric.uddi.admin.User;
import electric.util.array.ArrayUtil;
import electric.util.license.Enabler;
import electric.util.log.Log;
import electric.util.product.Product;
import electric.util.string.Strings;
import electric.xml.Element;
import electric.xml.io.literal.LiteralReader;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class implements a UDDI server.
 *
 * Constructor parameters specify the local paths of the inquiry, publication
 * and admin URLs.
 *
 */
public final class UDDIServer implements IUDDIServer, IAdmin,
  IUDDIConstants, IGLUELoggingConstants
{
  // whether this server has been enabled
  private static boolean enabled = false;

  // whether to allow this server to be enabled
  private static boolean allowEnable = true;

  private static final Vector defaultTModels = new Vector();

  private String siteOperator;

  private UDDISOAPHandler inquiryHandler;
  private UDDISOAPHandler publicationHandler;
  private ServletServer inquiryServlet;

  private UDDIAdmin admin;

  private UDDIDictionary tModels;
  private UDDIDictionary bindings;
  private UDDIDictionary services;
  private UDDIDictionary businesses;
  private UDDIDictionary assertions;
  private UDDIDictionary subscriptions;

  private UDDIDictionary users;

  private IUDDIListener[] listeners = new IUDDIListener[0];

  static
  {
    Product.startup();
  }

  /**
   * Constructs a UDDIServer.
   *
   * @param inquiryPath the local path of the inquiry api
   * @param publishPath the local path of the publish api
   * @param adminPath the local path of the admin api
   * @param dataPath the local path of the data directory where
   * publications are stored
   * @param create whether to create a new set of data files or reuse the
   * existing ones
   */
  public UDDIServer( String inquiryPath, String publishPath, String adminPath,
    String dataPath, boolean create ) throws RegistryException, UDDIException
  {
    // log admin message about why the server can only hold up to 5 services
    if ( !isEnabled() )
    {
      // Only a warning: the five-service cap itself is enforced in writeService, and only while
      // the server is not enabled.
      Log.log( WARNING_EVENT, "GLUE standard UDDI server only holds up to 5 services" );
      Log.log( WARNING_EVENT, "for unlimited storage, upgrade to GLUE professional" );
    }

    // Registered before any endpoint is published, so that disposition reports built for incoming
    // requests can already refer to this server.
    DispositionReport.setUDDIServer( this );

    // Appending the separator lets each store name be concatenated directly below, so "/data"
    // becomes "/data/" and the users store opens as "/data/users" rather than "/datausers".
    if ( dataPath.endsWith( File.separator ) == false )
    {
      dataPath = dataPath + File.separator;
    }

    // initialize UDDI services
    initUDDIServices( inquiryPath, publishPath, adminPath );

    // initialize the http server
    initServlet( inquiryPath );

    // initialize dictionaries
    initDictionaries( dataPath, create );
  }

  private void initUDDIServices( String inquiryPath, String publicationPath,
    String adminPath ) throws RegistryException
  {
    inquiryHandler = new UDDISOAPHandler( this, INQUIRY_METHODS );
    Registry.publish( inquiryPath, inquiryHandler );

    publicationHandler = new UDDISOAPHandler( this, PUBLISH_METHODS );
    Registry.publish( publicationPath, publicationHandler );

    Registry.publish( adminPath, this, IAdmin.class );
  }

  private void initDictionaries( String dataPath, boolean create )
  {
    // Checked before any store is opened, so the result reflects the data directory as it was at
    // startup and is not affected by the stores opened below.
    boolean exists = new File( dataPath + "tModels" ).exists();

    // initialize users repository (never erase this at startup)
    users = new UDDIDictionary( dataPath + "users", create, true );

    services = new UDDIDictionary( dataPath + "services", create, false );
    bindings = new UDDIDictionary( dataPath + "bindings", create, false );
    tModels = new UDDIDictionary( dataPath + "tModels", create, false );
    businesses = new UDDIDictionary( dataPath + "businesses", create, false );
    assertions = new UDDIDictionary( dataPath + "assertions", create, false );
    subscriptions = new UDDIDictionary( dataPath + "subscriptions", create, false );

    // The admin object is built over the users store, so the users store must be opened first.
    admin = new UDDIAdmin( this, users );

    // Default tModels are written on a fresh create or when no tModels store existed yet, and are
    // not rewritten over an existing store on restart.
    if ( ( create == true ) || ( exists == false ) )
    {
      initializeTModels();
    }
  }

  private void initServlet( String inquiryPath )
  {
    // the inquiry url should have a local server of type servlet
    inquiryServlet = ( ServletServer )Servers.getServerForLocalPath( Strings.splice( "/", inquiryPath ) );
    // The added handler answers plain HTTP GET lookups of stored entities by key, alongside the
    // SOAP inquiry endpoint.
    inquiryServlet.addHandler( new UDDIServlet( this ) );
  }


  public String getInquiryServletPath()
  {
    return inquiryServlet.getPath().toString();
  }


  public static void enable()
  {
    // Repeated calls after a successful enable do nothing, even after disable has run, because
    // enabled is tested before allowEnable.
    if ( enabled )
    {
      // already enabled
      return;
    }

    if ( !allowEnable )
    {
      throw new IllegalStateException( "UDDI Server cannot be enabled once it is disabled" );
    }

    // Enabling can fail quietly: enabled stays false when the enabler returns false, and no
    // exception is thrown.
    enabled = Enabler.enable();
  }

  public static boolean isEnabled()
  {
    return enabled;
  }

  /**
   * Disables this UDDI server from ever being enabled
   */
  public static void disable()
  {
    // One-way switch: after this call enable throws, so the service limit stays in force for the
    // rest of the process.
    enabled = false;
    allowEnable = false;
    Log.log( WARNING_EVENT, "UDDI server disabled" );
  }

  public void addListener( IUDDIListener listener )
  {
    // The field is replaced by the array returned from the helper, so readers always see a whole
    // array.
    listeners = ( IUDDIListener[] )ArrayUtil.addElement( listeners, listener );
  }

  public IUDDIListener[] getListeners()
  {
    // The field itself is returned, not a copy.
    return listeners;
  }


  //-------------------------------------------------------------//
  // public accessors
  //-------------------------------------------------------------//

  /**
   * Returns the operator of this uddi server. This value will appear
   * in the operator field of all uddi entities published to this server.
   */
  public String getOperator()
  {
    return siteOperator;
  }

  /**
   * Sets the operator of this uddi server. This value will appear
   * in the operator field of all uddi entities published to this server.
   */
  public void setOperator( String siteOperator )
  {
    this.siteOperator = siteOperator;
  }

  /**
   * Is the main entry into the uddi server. All UDDI related functionality
   * is accessible through this method. It encapsulates users, passwords and
   * authentication tokens in the Authorization object.
   *
   * @param command - the UDDI command to be executed
   * @param authorization - contains the authentication information required
   * to execute the command.
   * @return the object returned by the command
   */
  public synchronized Object invoke( ICommand command, Authorization authorization )
    throws UDDIException
  {
    // Synchronized on the server, so only one command runs at a time across inquiry, publish and
    // admin calls made through this method.
    return command.invoke( this, authorization );
  }

  //-------------------------------------------------------------//

  /**
   * Returns an enumeration of businesses published to this store
   */
  public Enumeration getBusinesses()
  {
    return businesses.elements();
  }

  /**
   * Returns an enumeration of business entity keys stored in the registry
   */
  public Enumeration getBusinessKeys()
  {
    return businesses.keys();
  }

  /**
   * Returns a business entity previously stored in the repository
   *
   * @param key the business key
   * @return the business entity corresponding to the key
   */
  public Business readBusiness( String key ) throws UDDIException
  {
    return ( Business )businesses.get( key );
  }

  /**
   * Stores a business entity in the repository
   *
   * @param business the business entity to be stored
   */
  public void writeBusiness( Business business ) throws UDDIException
  {
    businesses.put( business.getBusinessKey(), business );
  }

  /**
   * Removes a business entity from the repository
   *
   * @param key the key of the business
   */
  public void eraseBusiness( String key ) throws UDDIException
  {
    businesses.remove( key );
  }

  //-------------------------------------------------------------//

  /**
   * Returns an enumeration of services published to this store
   */
  public Enumeration getServices()
  {
    return services.elements();
  }


  /**
   * Returns a service entity previously stored in the repository
   *
   * @param key the service key
   * @return the service entity corresponding to the key
   */
  public Service readService( String key ) throws UDDIException
  {
    return ( Service )services.get( key );
  }

  /**
   * Stores a service entity in the repository
   *
   * @param service the service entity to be stored
   */
  public void writeService( Service service ) throws UDDIException
  {
    // The limit applies only while the server is not enabled.
    if ( enabled == false )
    {
      // Updating a key that is already stored is still allowed when the limit is reached. With 5
      // services stored, rewriting one of them succeeds, while a sixth new key throws.
      if ((services.size() >= 5) && (services.peek(service.getServiceKey()) == null))
      {
        Log.log( WARNING_EVENT, "UDDI storage limit exceeded" );
        throw new UDDIException( 10160 );
      }
    }

    services.put( service.getServiceKey(), service );
  }

  /**
   * Removes a service entity from the repository
   *
   * @param key the key of the service
   */
  public void eraseService( String key ) throws UDDIException
  {
    services.remove( key );
  }


  //-------------------------------------------------------------//

  /**
   * Returns an enumeration of bindings published to this store
   */
  public Enumeration getBindings()
  {
    return bindings.elements();
  }

  /**
   * Returns a binding entity previously stored in the repository
   *
   * @param key the binding key
   * @return the binding entity corresponding to the key
   */
  public Binding readBinding( String key ) throws UDDIException
  {
    return ( Binding )bindings.get( key );
  }

  /**
   * Stores a binding entity in the repository
   *
   * @param binding the binding entity to be stored
   */
  public void writeBinding( Binding binding ) throws UDDIException
  {
    bindings.put( binding.getBindingKey(), binding );
  }

  /**
   * Removes a binding entity from the repository
   *
   * @param key the binding key
   */
  public void eraseBinding( String key ) throws UDDIException
  {
    bindings.remove( key );
  }


  //-------------------------------------------------------------//

  /**
   * Returns an enumerator containing all tModels contained in the store
   *
   * @return an enumerator containing all tModels in the store
   */
  public Enumeration getTModels()
  {
    return tModels.elements();
  }

  /**
   * Reads a tModel entity from the repository
   *
   * @param key the tModel key
   * @return the tModel entity corresponding to the given key
   */
  public TModel readTModel( String key ) throws UDDIException
  {
    return ( TModel )tModels.get( key );
  }

  /**
   * Writes a tModel entity to the repository
   *
   * @param tModel the tModel to be stored
   */
  public void writeTModel( TModel tModel ) throws UDDIException
  {
    tModels.put( tModel.getTModelKey(), tModel );
  }

  /**
   * Erases a tModel entity from the repository
   *
   * @param key the tModel key
   */
  public void eraseTModel( String key ) throws UDDIException
  {
    tModels.remove( key );
  }


  //-------------------------------------------------------------//

  /**
   * Sets the default tModels to be stored in this registry
   */
  public static void setDefaultTModels( Enumeration defaults )
  {
    // Static and additive: each call appends to the shared list, so calling it twice stores
    // duplicates, and the defaults must be set before a server initializes its stores to be
    // written there.
    while ( defaults.hasMoreElements() )
    {
      Element element = ( Element )defaults.nextElement();

      TModel tModel = new TModel();
      try
      {
        // An element that fails to parse is reported and skipped, and the remaining elements are
        // still loaded.
        tModel.read( new LiteralReader( element ) );
        defaultTModels.addElement( tModel );
      }
      catch ( Exception e )
      {
        e.printStackTrace();
      }
    }
  }

  private void initializeTModels()
  {
    for ( Enumeration enumeration = defaultTModels.elements(); enumeration.hasMoreElements(); )
    {
      TModel tModel = ( TModel )enumeration.nextElement();

      try
      {
        // A failed write is reported and the loop goes on, so one bad default does not stop the
        // rest from being stored.
        writeTModel( tModel );
      }
      catch ( Exception e )
      {
        e.printStackTrace();
      }
    }
  }

  //-------------------------------------------------------------//

  /**
   * Returns an enumeration of assertions stored in the repository
   */
  public Enumeration getAssertions()
  {
    return assertions.elements();
  }

  /**
   * Returns an assertion stored in the repository
   *
   * @param key the assertion key
   * @return the assertion entity corresponding to the key
   */
  public Assertion readAssertion( String key ) throws UDDIException
  {
    return ( Assertion )assertions.get( key );
  }

  /**
   * Stores an assertion in the repository
   *
   * @param assertion the assertion entity to be stored
   */
  public void writeAssertion( Assertion assertion ) throws UDDIException
  {
    assertions.put( assertion.getAssertionKey(), assertion );
  }

  /**
   * Removes an assertion from the repository
   *
   * @param key the assertion key
   */
  public void eraseAssertion( String key ) throws UDDIException
  {
    assertions.remove( key );
  }

  //-------------------------------------------------------------//

  /**
   * Returns an enumeration of subscriptions stored in the repository
   */
  public Enumeration getSubscriptions()
  {
    return subscriptions.elements();
  }

  /**
   * Returns a subscription stored in the repository
   *
   * @param key the subscription key
   * @return the subscription entity corresponding to the key
   */
  public Subscription readSubscription( String key ) throws UDDIException
  {
    return ( Subscription )subscriptions.get( key );
  }

  /**
   * Stores a subscription in the repository
   *
   * @param subscription the subscription entity to be stored
   */
  public void writeSubscription( Subscription subscription ) throws UDDIException
  {
    subscriptions.put( subscription.getSubscriptionKey(), subscription );
  }

  /**
   * Removes a subscription from the repository
   *
   * @param key the subscription key
   */
  public void eraseSubscription( String key ) throws UDDIException
  {
    subscriptions.remove( key );
  }


  //-------------------------------------------------------------//


  /**
   * Returns the User associated with a given Authorization.
   *
   * @param authorization the credentials of the user to be returned
   * @return the User associated with the given authorization
   */
  public User getPublisher( Authorization authorization ) throws UDDIException
  {
    // The publisher lookup is handled by the admin object, which owns the users store.
    return admin.getPublisher( authorization );
  }

  /**
   * Stores a user in the repository.
   *
   * @param user the user to be stored
   */
  public void putUser( User user ) throws UDDIException
  {
    admin.putUser( user );
  }

  /**
   * Returns the User associated with a given user name.
   *
   * @param name the name of the user to be returned
   * @return the User associated with the given name
   */
  public User readUser( String name ) throws UDDIException
  {
    return admin.getUser( name );
  }

  //-------------------------------------------------------------//
  // IAdmin methods
  //-------------------------------------------------------------//

  /**
   * Returns an array of users in the registry
   */
  public User[] getUsers() throws UDDIException
  {
    return admin.getUsers();
  }

  /**
   * Returns the User associated with a given user name.
   *
   * @param name the name of the user to be returned
   * @return the User associated with the given name
   */
  public User getUser( String name ) throws UDDIException
  {
    return admin.getUser( name );
  }

  /**
   * Stores the given user into the repository.
   *
   * @param user the user to be stored
   */
  public User saveUser( User user ) throws UDDIException
  {
    return admin.saveUser( user );
  }

  /**
   * Removes a user from the repository
   *
   * @param name the name of the user to be erased
   */
  public void deleteUser( String name ) throws UDDIException
  {
    admin.deleteUser( name );
  }

  /**
   * Removes users from the repository
   */
  public void deleteUsers() throws UDDIException
  {
    admin.deleteUsers();
  }
}
