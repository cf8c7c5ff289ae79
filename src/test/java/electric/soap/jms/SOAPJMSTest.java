package electric.soap.jms;

import static org.junit.Assert.*;

import electric.application.web.WebApplication;
import electric.registry.IRegistry;
import electric.registry.Registry;
import electric.server.jms.IJMSAdapter;
import electric.server.jms.JMS;
import electric.server.jms.tibco.TibcoAdapter;
import electric.util.Context;
import electric.util.async.Async;
import electric.util.file.FileUtil;
import electric.util.product.TestProduct;
import electric.util.resourceloader.ResourceLoaders;
import electric.xml.Document;
import electric.xml.Element;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.lang.reflect.UndeclaredThrowableException;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.TextMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A service of a running application called over JMS: the application's jmsSoapServer listens on a
 * queue that the TIBCO adapter creates on the embedded broker.
 */
public class SOAPJMSTest
{
	/**
	 * Started in start and stopped in stop.
	 */
	private static WebApplication application;
	/**
	 * Kept so stop can restore the local registry at priority 2.
	 */
	private static IRegistry local;

	public interface IEcho
	{
		String echo( String text );
	}

	public interface IAsyncEcho
	{
		String echo( String text, Async async );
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
		File app = new File( Files.createTempDirectory( "apps" ).toFile(), "demo" );
		FileUtil.copyFiles( new File( "app-template" ), app );
		FileWriter writer = new FileWriter( new File( app, "WEB-INF/services/echo.xml" ) );
		writer.write( "<service><constructor><class>" + Echo.class.getName() + "</class></constructor><interface>" + IEcho.class.getName() + "</interface></service>" );
		writer.close();

		Document config = new Document( SOAPJMSTest.class.getResourceAsStream( "/glue-default-config.xml" ) );
		config.getRoot().addElement( "jms" ).setString( "adapter", TibcoAdapter.class.getName() );
		Element server = config.getRoot().addElement( "jmsSoapServer" );
		server.setString( "url", "jms:///$APPNAME" );
		server.setString( "registryPath", "/" );
		config.write( new File( app, "WEB-INF/glue-config.xml" ) );

		// GLUEPro switches JMS on through the Enabler and sets the adapter the config names
		Hashtable constraints = new Hashtable();
		constraints.put( "connectionLimit", Integer.valueOf( -1 ) );
		// The config element given here is the one that names the JMS adapter and the
		// jmsSoapServer.
		TestProduct.startup( "electric.glue.config.GLUEPro", constraints, config.getRoot(), false );
		// calls from this process would otherwise be made in-process
		local = Registry.getCompoundRegistry().removeRegistry( "local" );
		application = new WebApplication( app.getPath() );
		// Started only after the product, so the application runs under the JMS config and without
		// the local registry.
		application.start();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		application.stop();
		Registry.getCompoundRegistry().addRegistry( "local", local, 2 );
		TestProduct.reset();
	}

	@Test
	public void callsAServiceOfTheApplication() throws Exception
	{
		IEcho echo = (IEcho) Registry.bind( "jms:///demo/echo.wsdl", IEcho.class );
		assertEquals( "hello", echo.echo( "hello" ) );

		Async async = new Async();
		// The asynchronous form returns null at once; the echoed "later" arrives through the
		// Async.
		assertNull( ((IAsyncEcho) Registry.bind( "jms:///demo/echo.wsdl", IAsyncEcho.class )).echo( "later", async ) );
		assertEquals( "later", async.getResponse() );
	}

	@Test
	public void createsAndUsesASecondQueue() throws Exception
	{
		IJMSAdapter adapter = JMS.getAdapter();
		Queue orders = adapter.getQueue( "orders", true );
		QueueConnection connection = adapter.getQueueConnectionFactory( "QueueConnectionFactory", true ).createQueueConnection();
		// JMS delivers nothing to a receiver until its connection has been started.
		connection.start();

		try
		{
			QueueSession session = JMS.createQSession( connection );
			JMS.createSender( session, orders ).send( session.createTextMessage( "order 1" ) );
			// receive waits at most 5000 milliseconds for the message just sent.
			assertEquals( "order 1", ((TextMessage) JMS.createReceiver( session, orders, null ).receive( 5000 )).getText() );
			assertEquals( "orders", adapter.getQueue( "orders", true ).getQueueName() );
		}
		finally
		{
			// Closing the connection also closes the session created from it.
			connection.close();
		}
	}

	@Test
	public void answersACallForAMissingServiceWithAFault() throws Exception
	{
		Context context = new Context();
		// The endpoint property overrides the address from the WSDL, so the call goes to a service
		// that does not exist and the server replies with a fault.
		context.setProperty( "endpoint", "jms:///demo/missing" );

		try
		{
			((IEcho) Registry.bind( "jms:///demo/echo.wsdl", IEcho.class, context )).echo( "hello" );
			fail();
		}
		catch( UndeclaredThrowableException e )
		{
			assertEquals( "no service found with address jms:///demo/missing", e.getCause().getMessage() );
		}
	}

	@Test
	public void namesTheQueueAfterTheFirstSegmentOfThePath()
	{
		// With no names given, the factory defaults to "QueueConnectionFactory" and the queue is
		// the first path segment, "demo" for "/demo/system"; given names come back as given,
		// factory first.
		assertArrayEquals( new String[]{ "QueueConnectionFactory", "demo" }, JMS.findAdminObjects( null, null, "/demo/system" ) );
		assertArrayEquals( new String[]{ "factory", "queue" }, JMS.findAdminObjects( "queue", "factory", "/demo" ) );
	}

	@Test
	public void fetchesTheWSDL() throws Exception
	{
		// The WSDL loaded over JMS points at the JMS endpoint; a missing service gives
		// FileNotFoundException.
		assertTrue( new String( ResourceLoaders.loadResource( "jms:///demo/echo.wsdl" ) ).indexOf( "location=\"jms:///demo/echo\"" ) != -1 );

		try
		{
			ResourceLoaders.loadResource( "jms:///demo/missing.wsdl" );
			fail();
		}
		catch( FileNotFoundException e )
		{
			assertTrue( e.getMessage().endsWith( "service does not exist" ) );
		}
	}
}
