/*
 * Copies the application template to a temporary directory, compiles a servlet into it, and starts
 * it on a free loopback port before any test runs. The tests then change the running application
 * from outside: they drop service descriptors into its services directory, recompile the servlet,
 * and call the deployment service, and then they poll until the change shows. All tests share the
 * static directories, the URL and the process-wide registry, and the application is stopped only
 * once, after the last test.
 */
package electric.application.tools;

import static org.junit.Assert.*;

import electric.application.Applications;
import electric.application.DeploymentException;
import electric.application.IApplication;
import electric.application.web.WebApplication;
import electric.glue.context.ThreadContext;
import electric.registry.Registry;
import electric.util.file.FileUtil;
import electric.util.product.Product;
import electric.util.product.TestProduct;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An application made from the template, started on a loopback port with hot deployment, and
 * changed through its services directory and its deployment service.
 */
public class StartAppTest
{
	/**
	 * The WEB-INF/services directory of the copied application; writeDescriptor puts files here
	 * and the deployment tests check it.
	 */
	private static File services;
	private static File classes;
	/**
	 * The services base URL; the servlet test derives its URL from it by replacing "/services".
	 */
	private static String url;

	public interface ICalc
	{
		int add( int a, int b );
	}

	/**
	 * Public and static, so the descriptor can name the class and the server can construct it
	 * without an enclosing instance.
	 */
	public static class Calc implements ICalc
	{
		public int add( int a, int b )
		{
			return a + b;
		}
	}

	@BeforeClass
	public static void start() throws Throwable
	{
		// A fresh temporary directory on each run, with the last path element app1 matching the
		// /app1 path used for the URL.
		File app = new File( Files.createTempDirectory( "apps" ).toFile(), "app1" );
		FileUtil.copyFiles( new File( "app-template" ), app );
		services = new File( app, "WEB-INF/services" );
		File config = new File( app, "WEB-INF/glue-config.xml" );
		// The replace changes the file only if the template config contains a closing enabled tag;
		// otherwise the text is written back unchanged.
		String text = new String( Files.readAllBytes( config.toPath() ) ).replace( "</enabled>", "</enabled><syncCycle>1</syncCycle>" );
		Files.write( config.toPath(), text.getBytes() );
		classes = new File( app, "WEB-INF/classes" );
		// Runs before start, so that Greeting.class is in WEB-INF/classes when the application
		// starts.
		compileGreeting( "v1" );
		File webXML = new File( app, "WEB-INF/web.xml" );
		String servlet = "<servlet><servlet-name>greeting</servlet-name><servlet-class>Greeting</servlet-class></servlet><servlet-mapping><servlet-name>greeting</servlet-name><url-pattern>/greeting</url-pattern></servlet-mapping></web-app>";
		// Adds the servlet and its /greeting mapping just before the closing web-app tag.
		Files.write( webXML.toPath(), new String( Files.readAllBytes( webXML.toPath() ) ).replace( "</web-app>", servlet ).getBytes() );

		// Port 0 gives a free port; the socket is closed again so that the application can bind
		// it.
		ServerSocket socket = new ServerSocket( 0 );
		int port = socket.getLocalPort();
		socket.close();

		TestProduct.startup( "electric.glue.config.GLUEStd", new Hashtable(), Product.getConfig( "glue", app.getPath() ), false );
		StartApp.start( app.getPath(), "http://127.0.0.1:" + port + "/app1" );
		// The base for WSDL addresses and for the deployment service.
		url = "http://127.0.0.1:" + port + "/app1/services";
	}

	@AfterClass
	public static void stop() throws Exception
	{
		Applications.getDefaultApplication().stop();
		// Runs after the application has stopped, resetting the product state that startup set.
		TestProduct.reset();
	}

	private static void writeDescriptor( String name, String publish ) throws Exception
	{
		// The descriptor's file name without ".xml" is the service name that waitForPublished and
		// removeService use.
		FileWriter writer = new FileWriter( new File( services, name + ".xml" ) );
		writer.write( "<service><constructor><class>" + Calc.class.getName() + "</class></constructor><interface>" + ICalc.class.getName() + "</interface><publish>" + publish + "</publish></service>" );
		writer.close();
	}

	/**
	 * Compiles into WEB-INF/classes a servlet of the application that answers with the text.
	 */
	private static void compileGreeting( String text ) throws Exception
	{
		// Each call writes the source in a new temporary directory, and the output replaces
		// Greeting.class in WEB-INF/classes.
		File source = new File( Files.createTempDirectory( "src" ).toFile(), "Greeting.java" );
		Files.write( source.toPath(), ("public class Greeting extends javax.servlet.http.HttpServlet { protected void doGet( javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response ) throws java.io.IOException { response.getWriter().print( \"" + text + "\" ); } }").getBytes() );
		classes.mkdirs();
		// The compile uses the test's own class path, which supplies the servlet API. The
		// assertion requires exit code 0. getSystemJavaCompiler returns null on a runtime without
		// a compiler.
		assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, "-cp", System.getProperty( "java.class.path" ), "-d", classes.getPath(), source.getPath() ) );
	}

	private static String get( String address ) throws Exception
	{
		// The whole response is read and decoded with the platform charset.
		InputStream in = new URL( address ).openStream();
		String text = new String( in.readAllBytes() );
		in.close();
		return text;
	}

	private static void waitForPublished( String path, boolean published ) throws Exception
	{
		// Polls up to 100 times with 200 ms between tries, about 20 seconds, and stops early once
		// the registry agrees.
		for( int i = 0; i < 100 && (Registry.get( path ) != null) != published; i++ )
			Thread.sleep( 200 );

		// When the wait runs out, the test fails here with the state that was last seen.
		assertEquals( published, Registry.get( path ) != null );
	}

	@Test
	public void callsADroppedServiceAndUndeploysAndEnablesThroughTheDeploymentService() throws Exception
	{
		writeDescriptor( "calc", "yes" );
		waitForPublished( "calc", true );
		// Binds through the service's WSDL and calls it; 2 plus 3 must come back as 5.
		assertEquals( 5, ((ICalc) Registry.bind( url + "/calc.wsdl", ICalc.class )).add( 2, 3 ) );

		// Uses the deployment service remotely, through the services URL.
		IApplication application = Utils.bindToApplication( url );
		// Removal must also delete the descriptor file; a second removal of the same name returns
		// false.
		assertTrue( application.removeService( "calc" ) );
		assertFalse( new File( services, "calc.xml" ).exists() );
		waitForPublished( "calc", false );
		assertFalse( application.removeService( "calc" ) );

		// A descriptor with publish set to no; the service is published only after enableService.
		writeDescriptor( "off", "no" );
		application.enableService( "off" );
		waitForPublished( "off", true );
		// Removing the service afterwards keeps it out of the registry for the other tests.
		assertTrue( application.removeService( "off" ) );
	}

	@Test
	public void runsTheNewClassOfAChangedServletAndKeepsAnswering() throws Exception
	{
		String greeting = url.replace( "/services", "/greeting" );
		assertEquals( "v1", get( greeting ) );

		// the application's servlets are cycled: down for a moment, then up with the new class
		compileGreeting( "v2" );
		// Failed requests store the exception text in answer, so polling goes on while the servlet
		// is down and a timeout reports the last error.
		String answer = null;
		for( int i = 0; i < 100 && !"v2".equals( answer ); i++ )
		{
			Thread.sleep( 200 );
			try
			{
				answer = get( greeting );
			}
			catch( IOException e )
			{
				answer = e.toString();
			}
		}

		assertEquals( "v2", answer );
		// A name with no descriptor is refused with false, not with an exception.
		assertFalse( Utils.bindToApplication( url ).removeService( "missing" ) );
	}

	@Test
	public void refusesARemoteCallerWithoutRemoteAccess() throws Exception
	{
		// Sets a private static field by reflection; it is not set back afterwards.
		Field enabled = WebApplication.class.getDeclaredField( "remoteAccessEnabled" );
		enabled.setAccessible( true );
		enabled.set( null, Boolean.FALSE );

		// Any method other than getRemoteAddr returns null from this proxy.
		HttpServletRequest remote = (HttpServletRequest) Proxy.newProxyInstance( getClass().getClassLoader(), new Class[]{ HttpServletRequest.class }, ( proxy, method, args ) -> method.getName().equals( "getRemoteAddr" ) ? "192.0.2.1" : null );
		// Set for the current thread only; removeService is called on this same thread.
		ThreadContext.setProperty( "httpRequest", remote );

		try
		{
			Applications.getDefaultApplication().removeService( "calc" );
			fail();
		}
		catch( DeploymentException e )
		{
			assertEquals( "remote deployment is disabled", e.getMessage() );
		}
		finally
		{
			// Removed in finally, so that later calls on this thread are not taken for the remote
			// request.
			ThreadContext.removeProperty( "httpRequest" );
		}
	}

	@Test( expected = IllegalArgumentException.class )
	public void refusesAMissingApplication() throws Exception
	{
		// The path names a directory that does not exist, and the URL is null.
		StartApp.start( new File( services, "missing" ).getPath(), null );
	}
}
