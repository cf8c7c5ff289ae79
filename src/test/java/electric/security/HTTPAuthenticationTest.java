/*
 * Adds three things to the default config: a realms element that creates a BasicRealm named users,
 * a default realm, and Digest as the web server's auth method. It then starts the product and adds
 * ann (admin) and bob (guest) to that realm. Echo is published under "secret" with an admin role
 * guard, and the services are started. Each test makes a GET of echo with text=hi, with no
 * credentials, wrong ones, Basic ones or a Digest answer. stop resets the static realm and auth
 * method defaults that the config set.
 */
package electric.security;

import static org.junit.Assert.*;

import electric.security.basic.BasicRealm;
import electric.security.guards.Role;
import electric.registry.Registry;
import electric.servlet.HTTPContext;
import electric.util.Context;
import electric.util.product.TestProduct;
import electric.util.string.Base64;
import electric.webserver.WebServer;
import electric.xml.Document;
import electric.xml.Element;

import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A service guarded by a role, called over HTTP with Basic and Digest authentication against a
 * realm from the config.
 */
public class HTTPAuthenticationTest
{
	private static WebServer server;
	private static String url;

	public static class Echo
	{
		public String echo( String text )
		{
			return text;
		}
	}

	@BeforeClass
	public static void start() throws Throwable
	{
		Element root = TestProduct.getDefaultConfig();
		// The single argument is the realm name; it must match both the lookup below and
		// defaultRealm.
		root.insertChild( new Document( "<realms><realm><class>" + BasicRealm.class.getName() + "</class><args><arg>users</arg></args></realm></realms>" ).getRoot() );
		root.insertChild( new Document( "<defaultRealm>users</defaultRealm>" ).getRoot() );
		root.insertChild( new Document( "<webServer><authMethod>Digest</authMethod></webServer>" ).getRoot() );
		TestProduct.startup( "electric.glue.config.GLUEStd", new Hashtable(), root, true );

		// The realm only exists once startup has read the config, so the users are added after
		// startup.
		BasicRealm realm = (BasicRealm) Realms.getRealm( "users" );
		realm.addPrincipal( "ann", "secret", new String[]{ "admin" } );
		realm.addPrincipal( "bob", "secret", new String[]{ "guest" } );

		Context context = new Context();
		// Only principals in the admin role may call the published object.
		context.addProperty( "guard", new Role( "admin" ) );
		Registry.publish( "secret", new Echo(), context );

		server = TestProduct.startServices();
		// Calls echo through a GET with the text as a query parameter, so a successful response
		// body is "hi".
		url = TestProduct.getServices( server ) + "/secret/echo?text=hi";
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.shutdown();
		Registry.unpublish( "secret" );
		HTTPContext.setDefaultRealm( null );
		HTTPContext.setDefaultAuthMethod( "Basic" );
		TestProduct.reset();
	}

	@Test
	public void refusesWithoutCredentialsOrWithAWrongPassword() throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL( url ).openConnection();
		assertEquals( 401, connection.getResponseCode() );
		// The challenge uses the configured Digest scheme and names the users realm.
		assertTrue( connection.getHeaderField( "WWW-Authenticate" ).startsWith( "Digest realm=\"users\"" ) );

		// A wrong password gives 401 again. Bob's password is right but he lacks the admin role,
		// so he gets 403 instead.
		assertEquals( 401, basic( "ann", "wrong" ).getResponseCode() );
		assertEquals( 403, basic( "bob", "secret" ).getResponseCode() );
	}

	@Test
	public void answersBasicCredentials() throws IOException
	{
		// Basic credentials are accepted even though the challenge offered Digest.
		assertEquals( "hi", read( basic( "ann", "secret" ) ) );
	}

	@Test
	public void answersTheDigestChallenge() throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL( url ).openConnection();
		// The connection's own Authenticator gives the credentials when the Digest challenge
		// arrives, and the request is retried with them.
		connection.setAuthenticator( new Authenticator()
		{
			protected PasswordAuthentication getPasswordAuthentication()
			{
				return new PasswordAuthentication( "ann", "secret".toCharArray() );
			}
		} );

		assertEquals( "hi", read( connection ) );
	}

	private static HttpURLConnection basic( String user, String password ) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL( url ).openConnection();
		// The header value is the Base64 of "user:password", for example "ann:secret".
		connection.setRequestProperty( "Authorization", "Basic " + Base64.toBase64( (user + ":" + password).getBytes() ) );
		return connection;
	}

	private static String read( HttpURLConnection connection ) throws IOException
	{
		// The status is checked first, because getInputStream throws on error codes.
		assertEquals( 200, connection.getResponseCode() );
		return new String( connection.getInputStream().readAllBytes() );
	}
}
