package electric.uddi;

import static org.junit.Assert.*;

import electric.application.web.WebApplication;
import electric.http.OutboundHTTPRequest;
import electric.registry.Registry;
import electric.server.http.ServletServer;
import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.uddi.admin.IAdmin;
import electric.uddi.admin.User;
import electric.uddi.client.UDDIClient;
import electric.uddi.server.UDDIServer;
import electric.util.Context;
import electric.util.file.FileUtil;
import electric.util.product.TestProduct;
import electric.webserver.WebServer;
import electric.webserver.WebServers;
import electric.xml.Document;
import electric.xml.Element;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A UDDI registry on a loopback web server. The clients call it over HTTP: its servlet server is
 * also mapped at /remote, where it is not registered, so they do not see it as local. Its own
 * registry root keeps the servlet servers of other tests from serving the registry's paths. An
 * application's start starts another registry, from the uddi element of its config.
 */
public class UDDITest
{
  private static WebServer web;
  private static String glue;
  private static String data;
  private static UDDIServer server;
  private static WebApplication application;
  private static File app;
  private static UDDIClient appClient;

  @BeforeClass
  public static void start() throws Throwable
  {
    Document config = new Document( UDDITest.class.getResourceAsStream( "/glue-default-config.xml" ) );
    Element tModel = config.getRoot().addElement( "uddi" ).addElement( "tModel" );
    tModel.setAttribute( "tModelKey", "uuid:test-types" );
    tModel.addElement( "name" ).setText( "test:types" );
    TestProduct.startup( "electric.glue.config.GLUEStd", new Hashtable(), config.getRoot(), false );

    app = new File( Files.createTempDirectory( "apps" ).toFile(), "uddiapp" );
    FileUtil.copyFiles( new File( "app-template" ), app );
    File file = new File( app, "WEB-INF/glue-config.xml" );
    Document appConfig = new Document( file );
    Element uddi = appConfig.getRoot().addElement( "uddi" );
    uddi.addElement( "root" ).setText( "registry/app" );
    uddi.addElement( "rootDirectory" ).setText( "uddi" );
    uddi.addElement( "delete" ).setText( "true" );
    appConfig.write( file );
    ServerSocket socket = new ServerSocket( 0 );
    String url = "http://127.0.0.1:" + socket.getLocalPort() + "/uddiapp";
    socket.close();
    // made before the application serves its URL, so that it calls it over HTTP
    appClient = new UDDIClient( url + "/services/registry/app/inquiry" );
    // its start configures the platform as a server
    application = new WebApplication( app.getPath(), url );
    application.start();

    web = WebServers.startWebServer( "http://127.0.0.1:0" );
    glue = "http://127.0.0.1:" + web.getXURL().getPort() + "/glue";
    HTTPContext context = new HTTPContext( null );
    Config servlet = new Config( "soap", ServletServer.class.getName() );
    servlet.addInitParameter( "electric.http.url", glue + "/services" );
    servlet.addInitParameter( "httpRegistryRoot", "/registry" );
    context.addConfig( "/services/*", servlet );
    context.addConfig( "/remote/*", servlet );
    web.addContext( "/glue", context );
    servlet.getServlet();

    data = Files.createTempDirectory( "uddi" ).toString();
    server = start( "uddi", data, true );
  }

  /**
   * Starts a registry at the path, with a publisher.
   */
  private static UDDIServer start( String path, String data, boolean create ) throws Exception
  {
    path = "registry/" + path;
    UDDIServer server = new UDDIServer( path + "/inquiry", path + "/publish", path + "/admin", data, create );
    User publisher = new User( "pub", "secret" );
    publisher.publish = true;
    server.saveUser( publisher );
    return server;
  }

  @AfterClass
  public static void stop() throws Exception
  {
    web.shutdown();
    application.stop();
    String[] paths = { "uddi", "again", "small", "app" };

    for ( int i = 0; i < paths.length; i++ )
    {
      Registry.unpublish( "registry/" + paths[i] + "/inquiry" );
      Registry.unpublish( "registry/" + paths[i] + "/publish" );
      Registry.unpublish( "registry/" + paths[i] + "/admin" );
    }

    TestProduct.reset();
  }

  private static UDDIClient client( String path, String user, String password ) throws UDDIException
  {
    return new UDDIClient( glue + "/remote/" + path + "/inquiry", glue + "/remote/" + path + "/publish", user, password );
  }

  /**
   * Returns a new business, with a new service of the name unless it is null.
   */
  private static Business newBusiness( String name, String service )
  {
    Business business = new Business( name );

    if ( service != null )
    {
      business.addService( new Service( service ) );
    }

    return business;
  }

  @Test
  public void publishesAndFindsOverHTTP() throws Exception
  {
    UDDIClient client = client( "uddi", "pub", "secret" );
    assertFalse( client.isLocal() );
    TModel tModel = client.saveTModel( new TModel( "test:echo" ) );
    Business business = newBusiness( "Echo Ltd", "echo" );
    Binding binding = new Binding( "http://127.0.0.1/echo", "http" );
    binding.addTModelKey( tModel.getTModelKey() );
    business.getServices()[0].addBinding( binding );
    String key = client.saveBusiness( business ).getBusinessKey();

    BusinessInfos found = client.findBusinesses( new Name[] { new Name( "echo" ) }, null, null, new String[] { tModel.getTModelKey() }, null, null );
    assertEquals( key, found.list[0].getBusinessKey() );
    String serviceKey = found.list[0].getServiceInfos()[0].getServiceKey();
    assertEquals( "echo", client.findServices( key, null, null, null, null ).list[0].getName() );
    assertEquals( "http://127.0.0.1/echo", client.findBindings( serviceKey, new String[] { tModel.getTModelKey() }, null ).list[0].getAccessPoint() );
    assertEquals( serviceKey, client.getBusiness( key ).getServices()[0].getServiceKey() );
    assertEquals( "test:echo", client.getTModel( tModel.getTModelKey() ).getName() );
    assertEquals( "uuid:test-types", client.findTModels( "test:types", null, null, null ).list[0].getTModelKey() );
    assertTrue( new String( new OutboundHTTPRequest().get( glue + "/services?businessKey=" + key, new Context() ) ).indexOf( "Echo Ltd" ) != -1 );
  }

  @Test
  public void startsTheRegistryOfAnApplicationConfig() throws Exception
  {
    assertFalse( appClient.isLocal() );
    assertEquals( "uuid:test-types", appClient.findTModels( "test:types", null, null, null ).list[0].getTModelKey() );
    assertEquals( "test:types", appClient.getTModel( "uuid:test-types" ).getName() );
    assertTrue( new File( app, "WEB-INF/uddi/tModels" ).exists() );
  }

  @Test
  public void callsALocalRegistryInProcess() throws Exception
  {
    UDDIClient client = new UDDIClient( glue + "/services/uddi/inquiry", glue + "/services/uddi/publish", "pub", "secret" );
    assertTrue( client.isLocal() );
    String key = client.saveBusiness( newBusiness( "Local Ltd", null ) ).getBusinessKey();
    assertEquals( "Local Ltd", client.getBusiness( key ).getName() );
  }

  @Test
  public void keepsTheDataAfterARestart() throws Exception
  {
    String key = client( "uddi", "pub", "secret" ).saveBusiness( newBusiness( "Kept Ltd", "kept" ) ).getBusinessKey();
    UDDIServer again = new UDDIServer( "registry/again/inquiry", "registry/again/publish", "registry/again/admin", data, false );
    assertEquals( "kept", again.readBusiness( key ).getServices()[0].getName() );
    assertTrue( again.getUser( "pub" ).ownsBusiness( key ) );
  }

  @Test
  public void givesTheResultsOfASubscription() throws Exception
  {
    UDDIClient client = client( "uddi", "pub", "secret" );
    String key = client.saveBusiness( newBusiness( "Watched Ltd", null ) ).getBusinessKey();
    FindBusinesses filter = new FindBusinesses( new Name[] { new Name( "Watched" ) }, null, null, null, null, null );
    assertEquals( "P1D", client.saveSubscriptions( new Subscription[] { new Subscription( filter ) } ).toString() );
    String subscriptionKey = client.getSubscriptions().list[0].getSubscriptionKey();
    SubscriptionResults results = client.getSubscriptionResults( new GetSubscriptionResults( subscriptionKey ) );
    assertEquals( key, ((BusinessInfos) results.getResult()).list[0].getBusinessKey() );
  }

  @Test
  public void managesUsersThroughTheAdminService() throws Exception
  {
    IAdmin admin = (IAdmin) Registry.bind( glue + "/remote/uddi/admin.wsdl", IAdmin.class );
    User user = new User( "other", "pw" );
    user.publish = true;
    admin.saveUser( user );
    assertTrue( admin.getUser( "other" ).publish );
    assertNotNull( client( "uddi", "other", "pw" ).saveBusiness( newBusiness( "Other Ltd", null ) ) );
    admin.deleteUser( "other" );
    assertNull( server.getUser( "other" ) );
  }

  @Test
  public void refusesAPublishWithoutAValidToken() throws Exception
  {
    assertErrno( 10150, client( "uddi", "pub", "wrong" ), newBusiness( "Refused Ltd", null ) );
    assertErrno( 10120, client( "uddi", null, null ), newBusiness( "Refused Ltd", null ) );
  }

  private static void assertErrno( int errno, UDDIClient client, Business business )
  {
    try
    {
      client.saveBusiness( business );
      fail();
    }
    catch ( UDDIException exception )
    {
      assertEquals( errno, exception.getErrno() );
    }
  }

  @Test
  public void reportsAnUnknownKey() throws Exception
  {
    try
    {
      client( "uddi", null, null ).getBusiness( "no-such-key" );
      fail();
    }
    catch ( UDDIException exception )
    {
      assertEquals( 10210, exception.getErrno() );
    }
  }

  @Test
  public void holdsFiveServicesUnlessEnabled() throws Exception
  {
    Field enabled = UDDIServer.class.getDeclaredField( "enabled" );
    enabled.setAccessible( true );
    boolean was = enabled.getBoolean( null );
    enabled.setBoolean( null, false );

    try
    {
      start( "small", Files.createTempDirectory( "uddi" ).toString(), true );
      UDDIClient client = client( "small", "pub", "secret" );
      String key = client.saveBusiness( newBusiness( "Six Ltd", null ) ).getBusinessKey();
      Service[] services = new Service[6];

      for ( int i = 0; i < services.length; i++ )
      {
        services[i] = new Service( "service " + i );
        services[i].setBusinessKey( key );
      }

      client.saveServices( services );
      fail();
    }
    catch ( UDDIException exception )
    {
      assertEquals( 10160, exception.getErrno() );
    }
    finally
    {
      enabled.setBoolean( null, was );
    }
  }
}
