/*
 * Starts the standard product and a web server on a free port. A /secure context maps every path
 * to UserServlet and is guarded by the "user" role, with a Basic realm holding joe as the default
 * realm and Digest as the default auth method. Each test calls OutboundHTTPRequest.get with a
 * Context whose properties choose the case: credentials, none, a path outside any context,
 * smartConnections, or keepAlive off. The realm and auth method defaults are static, so stop sets
 * them back after the server is shut down.
 */
package electric.http;

import static org.junit.Assert.*;

import electric.net.event.NetLog;
import electric.security.Realms;
import electric.security.basic.BasicRealm;
import electric.security.guards.Role;
import electric.security.guards.path.PathGuards;
import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.util.Context;
import electric.util.XURL;
import electric.util.product.TestProduct;
import electric.webserver.WebServer;
import electric.webserver.WebServers;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.Hashtable;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The HTTP client: authentication and smart connections.
 */
public class HTTPClientTest
{
	/**
	 * Started in start with port 0; its actual port goes into base.
	 */
	private static WebServer server;
	private static String base;

	public static class UserServlet extends HttpServlet
	{
		protected void doGet( HttpServletRequest request, HttpServletResponse response ) throws IOException
		{
			// Writes the authenticated user and the scheme the server accepted, for example "joe
			// DIGEST".
			response.getWriter().print( request.getRemoteUser() + " " + request.getAuthType() );
		}
	}

	@BeforeClass
	public static void start() throws Throwable
	{
		TestProduct.startup( "electric.glue.config.GLUEStd", new Hashtable(), null, false );

		BasicRealm realm = new BasicRealm( "test realm" );
		realm.addPrincipal( "joe", "secret", new String[]{ "user" } );
		Realms.addRealm( realm );
		// Set before the server starts, so every challenge from /secure is a Digest challenge for
		// this realm.
		HTTPContext.setDefaultRealm( "test realm" );
		HTTPContext.setDefaultAuthMethod( "Digest" );

		PathGuards guards = new PathGuards();
		guards.addGuard( "/*", new Role( "user" ) );
		HTTPContext secure = new HTTPContext( null );
		secure.addConfig( "/*", new Config( "user", new UserServlet() ) );
		secure.addPathGuards( guards );

		// Port 0 asks for any free port; the bound one is read from getXURL just below.
		server = WebServers.startWebServer( "http://127.0.0.1:0" );
		server.addContext( "/secure", secure );
		base = "http://127.0.0.1:" + server.getXURL().getPort();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.shutdown();
		HTTPContext.setDefaultAuthMethod( "Basic" );
		HTTPContext.setDefaultRealm( null );
		TestProduct.reset();
	}

	@Test
	public void answersADigestChallenge() throws IOException
	{
		Context context = new Context();
		context.setProperty( "authUser", "joe" );
		context.setProperty( "authPassword", "secret" );
		// The client answers the Digest challenge with the credentials from the context, and the
		// servlet reports the scheme as DIGEST.
		assertEquals( "joe DIGEST", new String( new OutboundHTTPRequest().get( base + "/secure/x", context ) ) );
	}

	@Test
	public void failsAChallengeWithoutCredentials() throws IOException
	{
		try
		{
			new OutboundHTTPRequest().get( base + "/secure/x", new Context() );
			fail();
		}
		catch( SecurityException e )
		{
			// With no credentials in the context, the challenge becomes a SecurityException whose
			// message names the realm.
			assertTrue( e.getMessage().indexOf( "test realm" ) != -1 );
		}
	}

	@Test
	public void answersAPathOutsideTheContextsWith404()
	{
		try
		{
			new OutboundHTTPRequest().get( base + "/elsewhere", new Context() );
			fail();
		}
		catch( IOException e )
		{
			// No context is mapped at /elsewhere, so the 404 comes back as an IOException whose
			// message ends with the code.
			assertTrue( e.getMessage().endsWith( "response code: 404" ) );
		}
	}

	@Test
	public void remembersARefusedConnection() throws IOException
	{
		// The port was free a moment ago and nothing is listening on it, so connecting is refused.
		ServerSocket socket = new ServerSocket( 0 );
		String url = "http://127.0.0.1:" + socket.getLocalPort() + "/x";
		socket.close();

		Context context = new Context();
		context.setProperty( "smartConnections", "true" );
		ConnectException first = null;

		try
		{
			new OutboundHTTPRequest().get( url, context );
			fail();
		}
		catch( ConnectException e )
		{
			first = e;
		}

		// With smart connections on, the refused connection is recorded in NetLog under the URL.
		assertNotNull( NetLog.getEvent( new XURL( url ) ) );

		try
		{
			new OutboundHTTPRequest().get( url, context );
			fail();
		}
		catch( ConnectException e )
		{
			// failed fast, with the failure remembered
			assertSame( first, e );
		}
		finally
		{
			// Clears the remembered failure so it does not stay in the shared NetLog after this
			// test.
			NetLog.removeEvents( new XURL( url ) );
		}
	}

	@Test
	public void releasesTheChannelsOfAnErrorAndOfAChallenge() throws IOException
	{
		Context context = new Context();
		context.setProperty( "keepAlive", "false" );
		// Baseline count of channels. Neither the 404 nor the Digest exchange, a 401 followed by a
		// retry, may leave a channel behind once keep-alive is off.
		int inUse = HTTPMessage.getChannels().size();
		try
		{
			new OutboundHTTPRequest().get( base + "/elsewhere", context );
			fail();
		}
		catch( IOException e )
		{
			assertTrue( e.getMessage().endsWith( "response code: 404" ) );
		}
		assertEquals( inUse, HTTPMessage.getChannels().size() );

		context.setProperty( "authUser", "joe" );
		context.setProperty( "authPassword", "secret" );
		assertEquals( "joe DIGEST", new String( new OutboundHTTPRequest().get( base + "/secure/x", context ) ) );
		assertEquals( inUse, HTTPMessage.getChannels().size() );
	}
}
