/*
 * Publishes an Echo service, removes the local registry so binds go over HTTP, and starts a
 * services web server, all in static state shared by every test. Each test reaches the service a
 * different way: through its WSDL, by a GET with a query string, with MIME and DIME attachments,
 * and through the command-line Invoke tool. stop shuts the server down and restores the registry
 * and product state for later test classes.
 */
package electric.soap.http;

import static org.junit.Assert.*;

import electric.http.OutboundHTTPRequest;
import electric.proxy.tools.Invoke;
import electric.registry.IRegistry;
import electric.registry.Registry;
import electric.soap.http.handler.ServerDIME;
import electric.soap.http.reference.ClientDIME;
import electric.util.Context;
import electric.util.license.Enabler;
import electric.util.mime.MIMEData;
import electric.util.product.Product;
import electric.util.product.TestProduct;
import electric.webserver.WebServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A service published at a ServletServer and called over HTTP.
 */
public class SOAPHTTPTest
{
	private static WebServer server;
	private static String services;
	private static IRegistry local;

	public interface IEcho
	{
		String echo( String text );

		String read( MIMEData data ) throws IOException;

		int countAttachments();
	}

	public static class Echo implements IEcho
	{
		public String echo( String text )
		{
			return text;
		}

		public String read( MIMEData data ) throws IOException
		{
			return new String( data.getBytes() );
		}

		/**
		 * counts the attachments sent with the request, and sends one back
		 */
		public int countAttachments()
		{
			int count = 0;

			// The loop advances with nextElement in its update clause, so it only counts the
			// attachments in the server thread's context.
			for( Enumeration attachments = Context.thread().getProperties( "unreferencedAttachments" ); attachments.hasMoreElements(); attachments.nextElement() )
				count++;

			// The attachment added here travels back with the response, and sendsADIMEAttachment
			// reads it on the client thread.
			Context.thread().addProperty( "responseUnreferencedAttachments", new MIMEData( "back".getBytes() ) );
			return count;
		}
	}

	@BeforeClass
	public static void start() throws Throwable
	{
		TestProduct.startup( true );
		Registry.publish( "echo", new Echo() );
		// without the local registry, a bind to a service of this process goes over HTTP too
		local = Registry.getCompoundRegistry().removeRegistry( "local" );

		server = TestProduct.startServices();
		services = TestProduct.getServices( server );
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.shutdown();
		Registry.unpublish( "echo" );
		// Putting the local registry back lets later test classes bind to in-process services
		// again.
		Registry.getCompoundRegistry().addRegistry( "local", local, 2 );
		TestProduct.reset();
	}

	@Test
	public void callsAServiceThroughItsWSDL() throws Exception
	{
		String wsdl = new String( new OutboundHTTPRequest().get( services + "/echo.wsdl", new Context() ) );
		// Either quote style around the location attribute is accepted.
		assertTrue( wsdl.indexOf( "location=\"" + services + "/echo\"" ) != -1 || wsdl.indexOf( "location='" + services + "/echo'" ) != -1 );

		IEcho echo = (IEcho) Registry.bind( services + "/echo.wsdl", IEcho.class );
		assertEquals( "hello", echo.echo( "hello" ) );
	}

	@Test
	public void callsAServiceWithAGet() throws IOException
	{
		// The '+' in the query reaches the service as a space, and the response body is the
		// returned text alone.
		assertEquals( "hi there", new String( new OutboundHTTPRequest().get( services + "/echo/echo?text=hi+there", new Context() ) ) );
	}

	@Test
	public void sendsAMIMEAttachment() throws Exception
	{
		IEcho echo = (IEcho) Registry.bind( services + "/echo.wsdl", IEcho.class );
		assertEquals( "attached", echo.read( new MIMEData( "attached".getBytes() ) ) );
	}

	@Test
	public void sendsADIMEAttachment() throws Exception
	{
		IEcho echo = (IEcho) Registry.bind( services + "/echo.wsdl", IEcho.class );
		// until DIME is enabled, an attachment that no parameter names goes as MIME
		Context.thread().addProperty( "unreferencedAttachments", new MIMEData( "zero".getBytes() ) );
		assertEquals( "hello", echo.echo( "hello" ) );

		Enabler.enableFeature( ClientDIME.class.getName(), Product.getProductConfig() );
		Enabler.enableFeature( ServerDIME.class.getName(), Product.getProductConfig() );
		Context.thread().addProperty( "unreferencedAttachments", new MIMEData( "one".getBytes() ) );
		// With both DIME features enabled, the one attachment added just before reaches the
		// service, which counts it.
		assertEquals( 1, echo.countAttachments() );

		MIMEData back = (MIMEData) Context.thread().getProperties( "responseUnreferencedAttachments" ).nextElement();
		assertEquals( "back", new String( back.getBytes() ) );
		// Removed so the response attachment does not remain on this test thread.
		Context.thread().removeProperties( "responseUnreferencedAttachments" );
	}

	@Test
	public void invokesAnOperationFromTheCommandLine()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut( new PrintStream( printed ) );

		try
		{
			Invoke.main( new String[]{ services + "/echo.wsdl", "echo", "from invoke" } );
		}
		finally
		{
			// Restored in finally, so a failing Invoke does not leave System.out redirected.
			System.setOut( out );
		}

		assertEquals( "result = from invoke", printed.toString().trim() );
	}
}
