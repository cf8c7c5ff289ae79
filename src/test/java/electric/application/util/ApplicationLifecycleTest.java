/*
 * Copies app-template into a temporary directory and edits its web.xml to add ApplicationLifecycle
 * as a listener. It also adds a calc service descriptor, starts the standard product with that
 * application's config, and then deploys the directory in an embedded Jetty server under /hosted.
 * The test calls the service through its WSDL over HTTP and then inspects the default application
 * the listener registered. The server and url fields are set in start and used by the test and by
 * stop. Stop shuts Jetty down and then resets the product.
 */
package electric.application.util;

import static org.junit.Assert.*;

import electric.application.Applications;
import electric.application.web.WebApplication;
import electric.registry.Registry;
import electric.util.file.FileUtil;
import electric.util.product.Product;
import electric.util.product.TestProduct;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.webapp.WebAppContext;

/**
 * An application made from the template, hosted by another servlet container: its web.xml starts
 * it with ApplicationLifecycle, and its ServletServer finds it through Applications.
 */
public class ApplicationLifecycleTest
{
	/**
	 * Jetty server that hosts the copied application; stopped in stop before the product is reset.
	 */
	private static Server server;
	/**
	 * Base URL of the hosted application's services; the port in it is known only after the server
	 * has started.
	 */
	private static String url;

	/**
	 * The type the calc service is published under and the type the client binds to.
	 */
	public interface ICalc
	{
		int add( int a, int b );
	}

	public static class Calc implements ICalc
	{
		public int add( int a, int b )
		{
			return a + b;
		}
	}

	/**
	 * Replaces the whole content of the file with the given text.
	 */
	private static void write( File file, String text ) throws Exception
	{
		FileWriter writer = new FileWriter( file );
		writer.write( text );
		writer.close();
	}

	@BeforeClass
	public static void start() throws Throwable
	{
		File app = new File( Files.createTempDirectory( "apps" ).toFile(), "hosted" );
		FileUtil.copyFiles( new File( "app-template" ), app );
		File webXML = new File( app, "WEB-INF/web.xml" );
		// The listener is inserted right after the opening tag by plain text replacement. It is
		// added only if the template's root tag is written exactly as <web-app>, with no
		// attributes; otherwise the file is left unchanged.
		write( webXML, new String( Files.readAllBytes( webXML.toPath() ) ).replace( "<web-app>", "<web-app><listener><listener-class>" + ApplicationLifecycle.class.getName() + "</listener-class></listener>" ) );
		// A descriptor named calc.xml is served as calc.wsdl under the services path, which is
		// what the test binds to.
		write( new File( app, "WEB-INF/services/calc.xml" ), "<service><constructor><class>" + Calc.class.getName() + "</class></constructor><interface>" + ICalc.class.getName() + "</interface></service>" );

		// The product is started with the copied application's own config before Jetty loads the
		// web application.
		TestProduct.startup( "electric.glue.config.GLUEStd", new Hashtable(), Product.getConfig( "glue", app.getPath() ), false );

		server = new Server();
		// No port is set on the connector; the port it is listening on is read back after the
		// server starts.
		SelectChannelConnector connector = new SelectChannelConnector();
		connector.setHost( "127.0.0.1" );
		server.addConnector( connector );
		server.setHandler( new WebAppContext( app.getPath(), "/hosted" ) );
		server.start();
		// Built only after server.start, because getLocalPort gives the bound port only once the
		// connector is open.
		url = "http://127.0.0.1:" + connector.getLocalPort() + "/hosted/services";
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
		TestProduct.reset();
	}

	@Test
	public void servesTheServicesOfTheHostedApplication() throws Exception
	{
		// A real HTTP round trip through the hosted servlet: 2 + 3 must come back as 5.
		assertEquals( 5, ((ICalc) Registry.bind( url + "/calc.wsdl", ICalc.class )).add( 2, 3 ) );

		// one application, started by the listener, without a web server of its own
		WebApplication application = (WebApplication) Applications.getDefaultApplication();
		assertEquals( "hosted", application.getAppName() );
		// The servlet manager is null because Jetty serves the requests, not a server owned by the
		// application.
		assertNull( application.getServletManager() );
	}
}
