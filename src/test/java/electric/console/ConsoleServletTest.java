/*
 * Builds an application from the template with an added echo service and starts the professional
 * product. It runs the application as a WebApplication on a port found free by briefly opening a
 * ServerSocket. The local registry is taken out of the compound registry for the whole class and
 * put back in stop. The tests run in name order because b_notEnabled disables the console for the
 * rest of the JVM, and a_console needs it enabled. a_console reaches the console in three ways:
 * through the page, through raw SOAP posts like the browser page makes, and through a bound facade
 * proxy.
 */
package electric.console;

import static org.junit.Assert.*;

import electric.application.web.WebApplication;
import electric.console.services.IConsoleFacade;
import electric.registry.IRegistry;
import electric.registry.Registry;
import electric.util.file.FileUtil;
import electric.util.product.Product;
import electric.util.product.TestProduct;
import electric.xml.Document;
import electric.xml.Element;

import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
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
 * The console of an application made from the template, under a professional licence, then
 * disabled.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class ConsoleServletTest
{
	/**
	 * Started in start and stopped in stop; it serves both the services and the console.
	 */
	private static WebApplication application;
	/**
	 * The registry removed in start, kept so stop can put the same object back.
	 */
	private static IRegistry local;
	/**
	 * Base URL of the application, ending in a slash so paths can be added directly.
	 */
	private static String url;

	public interface IEcho
	{
		String echo( String text );
	}

	public static class Echo implements IEcho
	{
		public String echo( String text )
		{
			return text;
		}
	}

	@BeforeClass
	public static void start() throws Throwable
	{
		File app = new File( Files.createTempDirectory( "apps" ).toFile(), "app1" );
		FileUtil.copyFiles( new File( "app-template" ), app );
		FileWriter writer = new FileWriter( new File( app, "WEB-INF/services/echo.xml" ) );
		writer.write( "<service><constructor><class>" + Echo.class.getName() + "</class></constructor><interface>" + IEcho.class.getName() + "</interface></service>" );
		writer.close();
		// Opening a socket on port 0 lets the system pick a free port; it is closed at once so the
		// application can bind that port.
		ServerSocket socket = new ServerSocket( 0 );
		int port = socket.getLocalPort();
		socket.close();

		TestProduct.startup( "electric.glue.config.GLUEPro", new Hashtable(), Product.getConfig( "glue", app.getPath() ), false );
		// calls from this process go over HTTP, as a remote client's do
		local = Registry.getCompoundRegistry().removeRegistry( "local" );
		application = new WebApplication( app.getPath(), "http://127.0.0.1:" + port + "/app1" );
		application.start();
		url = "http://127.0.0.1:" + port + "/app1/";
	}

	@AfterClass
	public static void stop() throws Exception
	{
		application.stop();
		// Puts the same registry back under the name it was removed from, so later tests again get
		// in-process calls.
		Registry.getCompoundRegistry().addRegistry( "local", local, 2 );
		TestProduct.reset();
	}

	/**
	 * Reads the whole response body as a string; the path is relative to the application base.
	 */
	private static String get( String path ) throws Exception
	{
		return new String( new URL( url + path ).openStream().readAllBytes() );
	}

	/**
	 * Calls the console service as console.html does.
	 */
	private static String call( String method, String parts ) throws Exception
	{
		// Posts a SOAP 1.1 envelope by hand. The SOAPAction and the body element both carry the
		// method name in the facade's namespace, and parts is raw XML placed inside that element.
		// Any status other than 200 fails the test before the body is read.
		HttpURLConnection connection = (HttpURLConnection) new URL( url + "console/glue.console" ).openConnection();
		connection.setDoOutput( true );
		connection.setRequestProperty( "Content-Type", "text/xml" );
		connection.setRequestProperty( "SOAPAction", "http://tempuri.org/ConsoleFacade/" + method );
		connection.getOutputStream().write( ("<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body><n:" + method + " xmlns:n='http://tempuri.org/ConsoleFacade/'>" + parts + "</n:" + method + "></soap:Body></soap:Envelope>").getBytes() );
		assertEquals( 200, connection.getResponseCode() );
		return new String( connection.getInputStream().readAllBytes() );
	}

	@Test
	public void a_console() throws Exception
	{
		String page = get( "console/" );
		// The page must name the facade namespace and hold an argument object with two empty
		// arguments.
		assertTrue( page, page.contains( "http://tempuri.org/ConsoleFacade/" ) && page.contains( "{ arg0: \"\", arg1: \"\" }" ) );
		// An empty layout parameter still returns a layout that lists the thread module.
		assertTrue( get( "console?layout=" ).contains( "glue.Threads" ) );
		assertEquals( "hello", ((IEcho) Registry.bind( url + "services/echo.wsdl", IEcho.class )).echo( "hello" ) );

		// the echo call and this one
		String snapshot = call( "getSystemSnapshot", "<arg0></arg0>" );
		assertTrue( snapshot, snapshot.contains( "<Memory>" ) && snapshot.contains( "<Requests>2</Requests>" ) && snapshot.contains( "<Failures>0</Failures>" ) );
		assertTrue( call( "getTreeView", "<arg0></arg0><arg1></arg1>" ).contains( "Threads" ) );

		IConsoleFacade facade = (IConsoleFacade) Registry.bind( url + "services/glue.console.wsdl", IConsoleFacade.class );
		// The count goes on from 2: the getTreeView post makes 3 and this call makes 4. The page
		// fetches and the WSDL fetch for the bind are not counted, since the snapshot above saw
		// only 2.
		assertEquals( "4", facade.getSystemSnapshot( "" ).getRoot().getString( "Requests" ) );
		assertEquals( "Threads", ((Document) facade.getConsoleData( "glue.Threads", "getThreadsInfo", "", "" )).getRoot().getName() );

		// with a session id, each product is under root and its modules are under the product
		Element tree = new Document( new Document( call( "getTreeView", "<arg0>s1</arg0><arg1></arg1>" ) ).getRoot().getFirstElement().getFirstElement().getString( "Result" ) ).getRoot();
		Element product = tree.getElement( "GLUE" );
		assertNotNull( tree.toString(), product );
		assertEquals( "Threads", product.getElement( "TREE" ).getAttribute( "Name" ) );
		// With a session id, TREE appears only under the product, never directly under the root.
		assertNull( tree.getElement( "TREE" ) );
	}

	@Test
	public void b_notEnabled() throws Exception
	{
		// Disabling is static, so it also holds for any later request in this JVM; that is why
		// this test must run last.
		ConsoleServlet.disable();
		assertTrue( get( "console" ).contains( "not available" ) );
	}
}
