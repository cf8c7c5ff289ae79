package electric.console;

import static org.junit.Assert.*;

import electric.application.web.WebApplication;
import electric.console.services.IConsoleFacade;
import electric.glue.config.pro.ConsoleConfig;
import electric.registry.Registry;
import electric.util.file.FileUtil;
import electric.util.license.Enabler;
import electric.util.product.IProductConfig;
import electric.util.product.Product;
import electric.util.product.TestProduct;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The console of an application that uses default-web.xml, enabled as a licence enables it, then disabled.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class ConsoleServletTest
{
	private static WebApplication application;
	private static String url;

	@BeforeClass
	public static void start() throws Throwable
	{
		File app = new File( Files.createTempDirectory( "apps" ).toFile(), "app1" );
		FileUtil.copyFiles( new File( "app-template" ), app );
		new File( app, "WEB-INF/web.xml" ).delete();
		ServerSocket socket = new ServerSocket( 0 );
		int port = socket.getLocalPort();
		socket.close();

		IProductConfig config = TestProduct.startup( "electric.glue.config.GLUEStd", new Hashtable(), Product.getConfig( "glue", app.getPath() ), false );
		Enabler.enableFeature( ConsoleServlet.class.getName(), config );
		Enabler.enableFeature( ConsoleConfig.class.getName(), config );
		new ConsoleConfig().config( Product.getConfig( "glue", app.getPath() ), true );
		application = new WebApplication( app.getPath(), "http://127.0.0.1:" + port + "/app1" );
		application.start();
		url = "http://127.0.0.1:" + port + "/app1/";
	}

	@AfterClass
	public static void stop() throws Exception
	{
		application.stop();
		TestProduct.reset();
	}

	private static String get( String path ) throws Exception
	{
		return new String( new URL( url + path ).openStream().readAllBytes() );
	}

	@Test
	public void a_console() throws Exception
	{
		assertTrue( get( "console" ).contains( "glue.console" ) );
		assertTrue( get( "console?layout=" ).contains( "glue.Threads" ) );
		IConsoleFacade facade = (IConsoleFacade) Registry.bind( url + "services/glue.console.wsdl", IConsoleFacade.class );
		assertNotNull( facade.getSystemSnapshot( "" ).getRoot().getElement( "Memory" ) );
	}

	@Test
	public void b_notEnabled() throws Exception
	{
		ConsoleServlet.disable();
		assertTrue( get( "console" ).contains( "not available" ) );
	}
}
