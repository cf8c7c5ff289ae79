package electric.uddi.client;

import electric.glue.IGLUELoggingConstants;
import electric.registry.Registry;
import electric.server.Servers;
import electric.service.IService;
import electric.soap.ISOAPConstants;
import electric.soap.ISOAPHandler;
import electric.soap.SOAPMessage;
import electric.soap.http.reference.SOAPToHTTP;
import electric.soap.local.reference.SOAPLocalTransport;
import electric.uddi.AddAssertions;
import electric.uddi.Assertion;
import electric.uddi.AssertionStatusReport;
import electric.uddi.Assertions;
import electric.uddi.Authorization;
import electric.uddi.Binding;
import electric.uddi.Bindings;
import electric.uddi.Business;
import electric.uddi.BusinessInfos;
import electric.uddi.Businesses;
import electric.uddi.Category;
import electric.uddi.DeleteAssertions;
import electric.uddi.DeleteBindings;
import electric.uddi.DeleteBusinesses;
import electric.uddi.DeleteServices;
import electric.uddi.DeleteSubscriptions;
import electric.uddi.DeleteTModels;
import electric.uddi.DiscardAuthorization;
import electric.uddi.DiscoveryURL;
import electric.uddi.FindBindings;
import electric.uddi.FindBusinesses;
import electric.uddi.FindRelatedBusinesses;
import electric.uddi.FindServices;
import electric.uddi.FindTModels;
import electric.uddi.GetAssertionStatusReport;
import electric.uddi.GetAssertions;
import electric.uddi.GetAuthorization;
import electric.uddi.GetBindings;
import electric.uddi.GetBusinesses;
import electric.uddi.GetBusinessesExtended;
import electric.uddi.GetOperationalInfo;
import electric.uddi.GetRegistered;
import electric.uddi.GetServices;
import electric.uddi.GetSubscriptionResults;
import electric.uddi.GetSubscriptions;
import electric.uddi.GetTModels;
import electric.uddi.ICommand;
import electric.uddi.IInquiryCommand;
import electric.uddi.IUDDIConstants;
import electric.uddi.IUDDIServer;
import electric.uddi.IUDDIServerHolder;
import electric.uddi.Identifier;
import electric.uddi.Messages;
import electric.uddi.Name;
import electric.uddi.OperationalInfos;
import electric.uddi.Qualifier;
import electric.uddi.Registered;
import electric.uddi.RelatedBusinessInfos;
import electric.uddi.SaveBindings;
import electric.uddi.SaveBusinesses;
import electric.uddi.SaveServices;
import electric.uddi.SaveSubscriptions;
import electric.uddi.SaveTModels;
import electric.uddi.Service;
import electric.uddi.ServiceInfos;
import electric.uddi.Services;
import electric.uddi.SetAssertions;
import electric.uddi.Subscription;
import electric.uddi.SubscriptionResults;
import electric.uddi.Subscriptions;
import electric.uddi.TModel;
import electric.uddi.TModelInfos;
import electric.uddi.TModels;
import electric.uddi.UDDIException;
import electric.util.Context;
import electric.util.XURL;
import electric.util.log.Log;
import electric.util.product.Product;
import electric.util.time.Duration;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import java.rmi.RemoteException;

/**
 * Client for a UDDI registry. Inquiry commands go to the inquiry handler and all others to the
 * publication handler. When a URL names a service registered in this process, commands go straight
 * to that IUDDIServer instead of over HTTP. An authorization is fetched on first need and cached.
 */
public final class UDDIClient implements
	IUDDIConstants, ISOAPConstants, IGLUELoggingConstants
{
	private String inquiryURL;
	private ISOAPHandler inquiryHandler;
	private String publicationURL;
	private ISOAPHandler publicationHandler;
	private String user;
	private String password;
	private Authorization authorization;
	private Context context;
	private IUDDIServer server;
	
	static {
		// Runs once when the class is loaded, before any client is built.
		Product.startup();
	}
	
	/**
	 * Constructor.  For inquiry only
	 * 
	 * @param inquiryURL The URL of the UDDI inquiry service.
	 * @throws UDDIException
	 */
	public UDDIClient( String inquiryURL ) 
		throws UDDIException
	{
		this( inquiryURL, new Context() );
	}

	/**
	 * Constructor.  For inquiry only.
	 * 
	 * @param inquiryURL The URL of the UDDI inquiry.
	 * @throws UDDIException
	 */
	public UDDIClient( String inquiryURL, Context context ) 
		throws UDDIException
	{
		// Inquiry only: the publication handler, user and password stay null, so no authorization
		// is fetched and only inquiry commands have a handler.
		this( inquiryURL, null, null, null, context );
	}
	
	/**
	 * Constructor. For inquiry and publication.
	 * 
	 * @param inquiryURL The URL of the UDDI inquiry service.
	 * @param publicationURL The URL of the UDDI publication service.
	 * @param user The user who is using the client.
	 * @param password The password used by the user.
	 * @throws UDDIException
	 */
	public UDDIClient( String inquiryURL, String publicationURL, String user,
		String password ) 
		throws UDDIException
	{
		this( inquiryURL, publicationURL, user, password, new Context() );
	}
	
	/**
	 * Constructor. For inquiry and publication
	 * 
	 * @param inquiryURL The URL of the UDDI inquiry service.
	 * @param publicationURL The URL of the UDDI publication service.
	 */
	public UDDIClient ( String inquiryURL, String publicationURL, String user, 
		String password, Context context ) 
		throws UDDIException
	{
		this.context = context;
		
		// A null URL skips setup and leaves the matching handler null.
		if ( inquiryURL != null )
			setInquiryURL( inquiryURL );
		
		if ( publicationURL != null )
			setPublicationURL( publicationURL );
		
		this.user = user;
		this.password = password;
	}

	/**
	 * returns the IUDDIServer that is providing this UDDIClient's
	 * service locally.  if the URLs do not refer to a local service,
	 * this method returns null.
	 */
	public IUDDIServer getServer()
	{
		return server;
	}
	
	/**
	 * returns whether this is a local connect based on the connect
	 * strings.
	 */
	public boolean isLocal()
	{
		// True when either URL resolved to a local registry path. In that case invoke sends every
		// command through server.invoke and neither SOAP handler is used; if both URLs are local,
		// the server from the publication URL wins because it is set last.
		return server != null;
	}

	/**
	 * returns the user used to invoke these operations.
	 */
	public String getUser()
	{
		return user;
	}
	
	/**
	 * returns the password used to invoke these operations.
	 */
	public String getPassword()
	{
		return password;
	}
	
	/**
	 * Sets the URL of the UDDI inquiry service
	 * 
	 * @param inquiryURL the URL of the UDDI inquiry service
	 */
	private void setInquiryURL( String inquiryURL ) 
		throws UDDIException
	{
		this.inquiryURL = inquiryURL;
		
		try
		{
			XURL url = new XURL( inquiryURL );
			// A non-null result means the URL refers to a service hosted in this process; that
			// path is then looked up in the Registry.
			String registryURL = Servers.getLocalPath( url );
	
			if ( registryURL != null ) 
			{
				Object serviceObject = Registry.get( registryURL );
				// The registered object must implement both IUDDIServerHolder and IService; a
				// ClassCastException here is wrapped below like any other failure.
				server = ((IUDDIServerHolder)serviceObject).getUDDIServer();
				inquiryHandler = new SOAPLocalTransport( new XURL( registryURL ), (IService)serviceObject );
			} 
			else
				inquiryHandler = new SOAPToHTTP( url );
		}
		catch( Exception exception )
		{
			// Every failure, including a malformed URL, becomes a UDDIException tagged with
			// version "2.0"; only the message is carried over.
			throw new UDDIException( exception.getMessage(), "2.0" );
		}
	}
	
	/**
	 * Returns The URL of the UDDI inquiry service associated with this client.
	 * 
	 * @return The URL of the UDDI inquiry
	 */
	public String getInquiryURL()
	{
		return inquiryURL;
	}
	
	/**
	 * Sets the URL of the UDDI publication service.
	 * 
	 * @param publicationURL the URL of the UDDI publication service
	 */
	private void setPublicationURL( String publicationURL ) 
		throws UDDIException
	{
		this.publicationURL = publicationURL;

		try
		{
			XURL url = new XURL( publicationURL );
			String registryURL = Servers.getLocalPath( url );
	
			if ( registryURL != null ) 
			{
				Object serviceObject = Registry.get( registryURL );
				server = ((IUDDIServerHolder)serviceObject).getUDDIServer();
				publicationHandler = new SOAPLocalTransport( new XURL( registryURL ), (IService)serviceObject );
			} 
			else
				publicationHandler = new SOAPToHTTP( url );
		}
		catch( Exception exception )
		{
			throw new UDDIException( exception.getMessage(), "2.0" );
		}
	}
	
	/**
	 * Returns the URL of the UDDI publication service associated with this client
	 * 
	 * @return The URL of the UDDI publication service
	 */
	public String getPublicationURL()
	{
		return publicationURL;
	}
	
	/**
	 * Handles the given SOAP message and returns the response.
	 * <p>
	 * This method allows direct access to the SOAP handler used by the client.
	 * 
	 * @param request the request message to process.
	 * @param context the context
	 * @return the response message.
	 */
	public SOAPMessage invokeInquiry( SOAPMessage request, Context context )
		throws RemoteException, SecurityException
	{
		// Sends the message straight to the handler: no authorization is added and the IUDDIServer
		// shortcut in invoke is not taken.
		return inquiryHandler.handle( request, context );
	}
	
	/**
	 * Handles the given SOAP message and returns the response.
	 * <p>
	 * This method allows direct access to the SOAP handler used by the client.
	 * 
	 * @param request the request message to process.
	 * @param context the context
	 * @return the response message.
	 */
	public SOAPMessage invokePublication( SOAPMessage request, Context context )
		throws RemoteException, SecurityException
	{
		return publicationHandler.handle( request, context );
	}
	
	/**
	 * Invokes the command and returns the result.  If necessary, this method
	 * will fetch an authorization and provide this for the command.
	 */
	private Object invoke( ICommand command )
		throws UDDIException
	{
		// Authorization is fetched lazily, only when the command needs it, none is cached yet, and
		// both user and password are present; otherwise the command goes out without one.
		if ( command.needsAuthorization() && authorization == null && user != null && password != null )
			authorization = getAuthorization();
		
		return isLocal()
			? invokeLocal( command )
			:  invokeRemote( command );
	}
	
	private Object invokeLocal( ICommand command )
		throws UDDIException
	{
		String version = command.getVersion();

		try
		{
			// Locally the cached authorization object is handed to the server directly instead of
			// being written as an authInfo element.
			return server.invoke( command, authorization );		
		}
		catch( UDDIException exception )
		{
			// UDDIExceptions pass through unchanged so they are not wrapped twice; anything else,
			// Errors included, is wrapped with the command's version.
			throw exception;
		}
		catch( Throwable throwable )
		{
			throw new UDDIException( throwable, version );
		}
	}
	
	private Object invokeRemote( ICommand command )
		throws UDDIException
	{
		String version = command.getVersion();
		
		try
		{
			//turn command into xml body
			IWriter writer = new LiteralWriter();
			// The command writes itself as a literal XML element, which becomes the SOAP body
			// content.
			command.write( writer );
			
			//insert auth token if authorized
			if ( command.needsAuthorization() && authorization != null )
				writer.getElement().insertElement( "authInfo" ).setString( authorization.getToken() );
						
			//create soap message
			ISOAPHandler handler = command instanceof IInquiryCommand
				? inquiryHandler
				: publicationHandler;
			
			SOAPMessage message = new SOAPMessage();
			// The generic attribute carries the command's version. Version "1.0" selects namespace
			// urn:uddi-org:api; any other value selects urn:uddi-org:api_v2.
			writer.writeAttribute( "generic", version );
			writer.writeNamespace( "", version.equals( "1.0" ) ? "urn:uddi-org:api" : "urn:uddi-org:api_v2" );
			
			// The envelope is built by hand in the SOAP 1.1 envelope namespace, with a single Body
			// holding the command element.
			Document doc = new Document();
			Element envelope = doc.newRoot();
			envelope.setNamespace( "", "http://schemas.xmlsoap.org/soap/envelope/" );
			envelope.setName( "Envelope" );
			
			Element body = envelope.addElement( "Body" );
			body.addElement( writer.getElement() );
			message.setDocument( doc );
			
			// The check avoids building the message text when SOAP event logging is off.
			if ( Log.isLogging( SOAP_EVENT ) )
				Log.log( SOAP_EVENT, "request to "+handler+"\n"+message+"\n" );
			
			// SOAP 1.1 over HTTP expects a SOAPAction header; here it carries an empty quoted
			// string.
			message.addMIMEHeader( "SOAPAction", "\"\"" );
			
			//send the message
			SOAPMessage response = handler.handle( message, context );

			if ( Log.isLogging( SOAP_EVENT ) )
				Log.log( SOAP_EVENT, "response from "+handler+"\n"+response+"\n" );
			
			// get element from SOAPMessage body, this is our result
			Element result = response.getBody().getFirstElement();

			if ( response.isException() )
				throw new UDDIException( result, version );
			
			// parse element create reply object 		
			IReader reader = new LiteralReader( result );
			// The reply type is chosen by the result's element name, so the caller's cast must
			// match what the registry sends back.
			ISerializable reply = Messages.newInstance( reader.readName() );
			reply.read( reader );
			return reply;
		}
		catch ( UDDIException exception )
		{
			throw exception;
		}
		catch( Exception exception )
		{
			// Other failures, such as transport or parse errors, are wrapped with the command's
			// version.
			throw new UDDIException( exception, version );
		}
	}

//-- inquiry operations
	
	/**
	 * Performs a find_business query against the registry
	 * 
	 * @param findBusinesses A class containing the query.
	 * @return the results of the find_business query.
	 */
	public BusinessInfos findBusinesses( FindBusinesses findBusinesses ) 
		throws UDDIException
	{
		return (BusinessInfos)invoke( findBusinesses );
	}

	/**
	 * Performs a find_business query against the registry
	 * 
	 * @param names
	 * @param identifiers
	 * @param categorys
	 * @param tModelKeys
	 * @param discoveryURLs 
	 * @param qualifier
	 * @return the results of the find_business query.
	 */
	public BusinessInfos findBusinesses(
	    Name[] names, Identifier[] identifiers, 
	    Category[] categorys, String[] tModelKeys, DiscoveryURL[] discoveryURLs, Qualifier qualifier  ) 
	    throws UDDIException
	{
		return findBusinesses( new FindBusinesses( names, identifiers, categorys, tModelKeys, discoveryURLs, qualifier ) );
	}
	
	public Businesses getBusinesses( String[] businessKeys )
		throws UDDIException
	{
		return (Businesses)invoke( new GetBusinesses( businessKeys ) );
	}
		
	public Business getBusiness( String businessKey ) 
		throws UDDIException
	{
		// Single-key convenience: returns the first entry of the list, so an empty result throws
		// ArrayIndexOutOfBoundsException. Every single-item wrapper in this class follows this
		// pattern.
		return getBusinesses( new String[] { businessKey } ).list[0];
	}

	public Businesses getBusinessesExtended( String[] businessKeys )
		throws UDDIException
	{
		return (Businesses)invoke( new GetBusinessesExtended( businessKeys ) );
	}
		
	public Business getBusinessExtended( String businessKey ) 
		throws UDDIException
	{
		return getBusinessesExtended( new String[] { businessKey } ).list[0];
	}

	public RelatedBusinessInfos findRelatedBusinesses( FindRelatedBusinesses findRelatedBusinesses )
		throws UDDIException
	{
		return (RelatedBusinessInfos)invoke( findRelatedBusinesses );
	}

	public RelatedBusinessInfos findRelatedBusinesses( String businessKey, Identifier keyedReference, Qualifier qualifier ) 
	    throws UDDIException
	{
		return findRelatedBusinesses( new FindRelatedBusinesses( businessKey, keyedReference, qualifier ) );
	}
	
	public ServiceInfos findServices( FindServices findServices ) 
		throws UDDIException
	{
		return (ServiceInfos)invoke( findServices );
	}
	
	/**
	 * Performs a find_service query against the registry
	 * 
	 * @param businessKey
	 * @param names
	 * @param categorys
	 * @param tModelKeys
	 * @param qualifier
	 * @return the results of the find_service query.
	 */
	public ServiceInfos findServices( String businessKey, Name[] names, Category[] categorys, String[] tModelKeys, Qualifier qualifier ) 
		throws UDDIException
	{
		return findServices( new FindServices( businessKey, names, categorys, tModelKeys, qualifier ) );
	}

	public Services getServices( String[] serviceKeys )
		throws UDDIException
	{
		return (Services)invoke( new GetServices( serviceKeys ) );
	}
		
	public Service getService( String serviceKey ) 
		throws UDDIException
	{
		return getServices( new String[] { serviceKey } ).list[0];
	}

	public Bindings findBindings( FindBindings findBindings ) 
		throws UDDIException
	{
		return (Bindings)invoke( findBindings );
	}

	/**
	 * Performs a find_binding query against the registry
	 * 
	 * @param serviceKey
	 * @param tModelKeys
	 * @param qualifier
	 * @return the results of the find_binding query.
	 */
	public Bindings findBindings( String serviceKey, String[] tModelKeys, Qualifier qualifier )
		throws UDDIException
	{
		return findBindings( new FindBindings( serviceKey, tModelKeys, qualifier ) );
	}

	public Bindings getBindings( String[] bindingKeys )
		throws UDDIException
	{
		return (Bindings)invoke( new GetBindings( bindingKeys ) );
	}
		
	public Binding getBinding( String bindingKey ) 
		throws UDDIException
	{
		return getBindings( new String[] { bindingKey } ).list[0];
	}

	public TModelInfos findTModels( FindTModels findTModels )
		throws UDDIException
	{
		return (TModelInfos)invoke( findTModels );
	}
	
	/**
	 * Performs a find_tModel query against the registry
	 * 
	 * @param name
	 * @param identifiers
	 * @param categorys
	 * @param qualifier
	 * @return the results of the find_tModel query.
	 */
	public TModelInfos findTModels( String name, Identifier[] identifiers, Category[] categorys, Qualifier qualifier )
		throws UDDIException
	{
		return findTModels( new FindTModels( name, identifiers, categorys, qualifier ) );
	}

	public TModels getTModels( String[] tModelKeys )
		throws UDDIException 
	{
		return (TModels)invoke( new GetTModels( tModelKeys ) );
	}

	public TModel getTModel( String tModelKey ) 
		throws UDDIException
	{
		return getTModels( new String[] { tModelKey } ).list[0];
	}
	
	public OperationalInfos getOperationalInfo( String[] entityKeys )
		throws UDDIException
	{
		return (OperationalInfos)invoke( new GetOperationalInfo( entityKeys ) );
	}
		
//-- publish operations
	
	public Businesses saveBusinesses( Business[] businesses )
		throws UDDIException
	{
		return (Businesses)invoke( new SaveBusinesses( businesses ) );
	}
		
	public Business saveBusiness( Business business ) 
		throws UDDIException 
	{
		return saveBusinesses( new Business[] { business } ).list[0];
	}

	public Businesses saveBusinesses( String[] datas )
		throws UDDIException
	{
		return (Businesses)invoke( new SaveBusinesses( datas ) );
	}
		
	public Business saveBusiness( String data ) 
		throws UDDIException 
	{
		return saveBusinesses( new String[] { data } ).list[0];
	}
	
	public void deleteBusinesses( String[] businessKeys )
		throws UDDIException
	{
		invoke( new DeleteBusinesses( businessKeys ) );
	}
	
	public void deleteBusiness( String businessKey ) 
		throws UDDIException
	{
		deleteBusinesses( new String[] { businessKey } );
	}
	
	public Services saveServices( Service[] services )
		throws UDDIException
	{
		return (Services)invoke( new SaveServices( services ) );
	}
		
	public Service saveService( Service service )
		throws UDDIException
	{
		return saveServices( new Service[] { service } ).list[0];
	}

	public void deleteServices( String[] serviceKeys ) 
		throws UDDIException
	{
		invoke( new DeleteServices( serviceKeys ) );
	}

	public void deleteService( String serviceKey ) 
		throws UDDIException
	{
		deleteServices( new String[] { serviceKey } );
	}
	
	public Bindings saveBindings( Binding[] bindings )
		throws UDDIException
	{
		return (Bindings)invoke( new SaveBindings( bindings ) );
	}

	public Binding saveBinding( Binding binding ) 
		throws UDDIException
	{
		return saveBindings( new Binding[] { binding } ).list[0];
	}
		
	public void deleteBindings( String[] bindingKeys ) 
		throws UDDIException
	{
		invoke( new DeleteBindings( bindingKeys ) );
	}

	public void deleteBinding( String bindingKey ) 
		throws UDDIException
	{
		deleteBindings( new String[] { bindingKey } );
	}
	
	public TModels saveTModels( TModel[] tmodels )
	    throws UDDIException
	{
		return (TModels)invoke( new SaveTModels( tmodels ) );
	}
		    
	public TModel saveTModel( TModel tmodel ) 
	    throws UDDIException
	{
	    return saveTModels( new TModel[] { tmodel } ).list[0];
	}

	public TModels saveTModels( String[] datas )
	    throws UDDIException
	{
		return (TModels)invoke( new SaveTModels( datas ) );
	}
		    
	public TModel saveTModel( String data ) 
	    throws UDDIException
	{
	    return saveTModels( new String[] { data } ).list[0];
	}
	
	public void deleteTModels( String[] tmodelKeys ) 
		throws UDDIException
	{
		invoke( new DeleteTModels( tmodelKeys ) );
	}
	
	public void deleteTModel( String tmodelKey ) 
		throws UDDIException
	{
		deleteTModels( new String[] { tmodelKey } );
	}

//-- assertion operations	
	public void addAssertions( Assertion[] assertions )
		throws UDDIException
	{
		invoke( new AddAssertions( assertions ) );
	}	
	
	public void deleteAssertions( Assertion[] assertions ) 
		throws UDDIException
	{
		invoke( new DeleteAssertions( assertions ) );
	}
	
	public Assertions getAssertions()
		throws UDDIException
	{
		return (Assertions)invoke( new GetAssertions() );
	}
		
	public Assertions setAssertions( Assertion[] assertions )
		throws UDDIException
	{
		return (Assertions)invoke( new SetAssertions( assertions ) );
	}
	
	public AssertionStatusReport getAssertionStatusReport( String completionStatus ) 
		throws UDDIException
	{
		return (AssertionStatusReport)invoke( new GetAssertionStatusReport( completionStatus ) );
	}

//-- other
	
	/**
	 * Publisher API: Get information about whether this user is registered as
	 * a publisher or an administrator.
	 */
	public Registered getRegistered()
		throws UDDIException
	{
		return (Registered)invoke( new GetRegistered() );
	}
	
	/**
	 * Publisher API: Fetch a general use connect token
	 */
	public Authorization getAuthorization( String user, String password )
		throws UDDIException
	{
		// This result is not cached; only the no-argument getAuthorization stores what it fetches.
		return (Authorization)invoke( new GetAuthorization( user, password ) );
	}
	
	/**
	 * returns the cached authorization, fetching one with this client's
	 * user and password if necessary.
	 */
	public Authorization getAuthorization()
		throws UDDIException
	{
		// Cached until discarded; with a null user or password the request is still
		// sent with those nulls.
		if ( authorization == null )
			authorization = getAuthorization( user, password );
		
		return authorization;
	}
	
	/**
	 * Publisher API: Discard an authorization
	 */
	public void discardAuthorization()
		throws UDDIException
	{
		invoke( new DiscardAuthorization() );
		authorization = null;
	}
	
	/**
	 * Publisher API: Invoked by an end user using a publish client to discard an
	 *  existing subscription.
	 * 
	 * @param subscriptionKeys An array of subscriptionKeys to delete.
	 * @throws UDDIException
	 */	
	public void deleteSubscription( String[] subscriptionKeys ) 
		throws UDDIException
	{
		invoke( new DeleteSubscriptions( subscriptionKeys ) );
	}
	
	/**
	 * Publisher API: Used to obtain the results of the last known match
	 * checking operation for the specified Subscription.
	 * 
	 * @param getSubscriptionResults the query
	 * @return the subscription results
	 * @throws UDDIException
	 */
	public SubscriptionResults getSubscriptionResults( GetSubscriptionResults getSubscriptionResults )
		throws UDDIException
	{
		return (SubscriptionResults)invoke( getSubscriptionResults );
	}
	
	/**
	 * Publisher API: Invoked by an end user using a publish client to get a list of
	 * subscriptions.
	 * 
	 * @return The subscription list
	 */
	public Subscriptions getSubscriptions()
		throws UDDIException
	{
		return (Subscriptions)invoke( new GetSubscriptions() );
	}
	
	/**
	 * Publisher API: Invoked by an end user using a publish client to save a list of
	 * subscriptions to the registry.
	 * 
	 * @param subscriptions An array of Subscription objects to save.
	 * @return the duration returned by the registry
	 */
	public Duration saveSubscriptions( Subscription[] subscriptions ) 
		throws UDDIException 
	{
		return (Duration)invoke( new SaveSubscriptions( subscriptions ) );
	}
}
