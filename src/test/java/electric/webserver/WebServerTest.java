/*
 * Starts a web server on a loopback port with a static document root, a web application at "/app"
 * and a nested context at "/app/sub", then checks it over real HTTP connections. Most tests go
 * through get, which returns "status body". Others drive ServletMapper directly or write a raw
 * socket to check mapping precedence, connection reuse and skipping of unread request bodies. The
 * server and base URL are static and shared by every test.
 */
package electric.webserver;

import static org.junit.Assert.*;

import electric.http.OutboundHTTPRequest;
import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.servlet.ServletMapper;
import electric.servlet.webinf.WebInf;
import electric.util.Context;
import electric.util.product.TestProduct;
import electric.xml.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web server and servlet engine on a loopback port.
 */
public class WebServerTest
{
	private static WebServer server;
	private static String base;

	/**
	 * Answers with its name, the paths of the request and its remote port.
	 */
	public static class EchoServlet extends HttpServlet
	{
		protected void doGet( HttpServletRequest request, HttpServletResponse response ) throws IOException
		{
			response.setContentType( "text/plain" );
			// Fields are space-separated, and the last is the client's port, which the keep-alive
			// test compares.
			response.getWriter().print( getServletName() + " " + request.getContextPath() + " " + request.getServletPath() + " " + request.getPathInfo() + " " + request.getParameter( "q" ) + " " + request.getRemotePort() );
		}

		/**
		 * reads the first byte of the body only
		 */
		protected void doPost( HttpServletRequest request, HttpServletResponse response ) throws IOException
		{
			// Reads one byte only, leaving the rest of the body for the server to skip.
			request.getInputStream().read();
			doGet( request, response );
		}
	}

	@BeforeClass
	public static void start() throws Throwable
	{
		TestProduct.startup( "electric.glue.config.GLUEStd", new Hashtable(), null, false );

		// The temporary file is replaced by a directory of the same name, used as the document
		// root.
		File docs = File.createTempFile( "docs", "" );
		docs.delete();
		docs.mkdir();
		docs.deleteOnExit();
		FileOutputStream out = new FileOutputStream( new File( docs, "hello.txt" ) );
		out.write( "hello".getBytes() );
		out.close();

		// Port 0 takes any free port, and base reads the real one from the server's XURL.
		server = WebServers.startWebServer( "http://127.0.0.1:0" );
		server.setDocbase( docs.getPath() );

		String servlet = "<servlet-class>" + EchoServlet.class.getName() + "</servlet-class></servlet>";
		// Two servlet names share one class: "echo" is a prefix mapping and "action" an extension
		// mapping.
		server.addContext( "/app", new WebInf( new Document( "<web-app>"
			+ "<servlet><servlet-name>echo</servlet-name>" + servlet + "<servlet><servlet-name>action</servlet-name>" + servlet
			+ "<servlet-mapping><servlet-name>echo</servlet-name><url-pattern>/echo/*</url-pattern></servlet-mapping>"
			+ "<servlet-mapping><servlet-name>action</servlet-name><url-pattern>*.do</url-pattern></servlet-mapping></web-app>" ).getRoot() ).getHTTPContext( null ) );

		// The nested context at "/app/sub" has a default "/" mapping, and its longer path wins
		// over "/app".
		HTTPContext sub = new HTTPContext( null );
		sub.addConfig( "/", new Config( "sub", new EchoServlet() ) );
		server.addContext( "/app/sub", sub );

		base = "http://127.0.0.1:" + server.getXURL().getPort();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.shutdown();
		TestProduct.reset();
	}

	private static String get( String path, String range ) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL( base + path ).openConnection();

		if( range != null )
			connection.setRequestProperty( "Range", range );

		int status = connection.getResponseCode();
		// A status of 400 or more has its body read from the error stream.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		return status + " " + new String( in.readAllBytes() );
	}

	@Test
	public void servesAServletAndAStaticFile() throws IOException
	{
		// Traced: context "/app", servlet path "/echo", path info "/x", q "1", then the remote
		// port.
		assertTrue( get( "/app/echo/x?q=1", null ).startsWith( "200 echo /app /echo /x 1 " ) );
		assertEquals( "200 hello", get( "/hello.txt", null ) );
		// "bytes=1-3" is inclusive, so "hello" gives "ell" with status 206.
		assertEquals( "206 ell", get( "/hello.txt", "bytes=1-3" ) );
	}

	@Test
	public void answersAMissingFileWith404() throws IOException
	{
		assertTrue( get( "/missing.txt", null ).startsWith( "404 " ) );
		assertTrue( get( "/app/nothing", null ).startsWith( "404 " ) );
	}

	@Test
	public void mapsToTheLongestContextAndThenThePattern() throws IOException
	{
		// Under a default mapping the whole path is the servlet path and the path info is null.
		assertTrue( get( "/app/sub/x", null ).startsWith( "200 sub /app/sub /x null" ) );
		assertTrue( get( "/app/a/b.do", null ).startsWith( "200 action /app /a/b.do null" ) );
		// "/application" is not in the context "/app", so the root context looks for a file
		assertTrue( get( "/application", null ).startsWith( "404 " ) );
	}

	@Test
	public void prefersExactThenPrefixThenExtensionThenDefault()
	{
		Config exact = new Config( "exact", "x" ), prefix = new Config( "prefix", "x" ), extension = new Config( "extension", "x" ), fallback = new Config( "default", "x" );
		ServletMapper mapper = new ServletMapper();
		mapper.addServletMapping( exact, "/a/b.do" );
		mapper.addServletMapping( prefix, "/a/*" );
		mapper.addServletMapping( extension, "*.do" );
		mapper.addServletMapping( fallback, "/" );

		assertSame( exact, mapper.mapPathToServlet( "/a/b.do" ).config );
		// "/a/c.do" matches both the prefix and the extension pattern; the prefix wins and leaves
		// "/c.do" as path info.
		assertSame( prefix, mapper.mapPathToServlet( "/a/c.do" ).config );
		assertEquals( "/c.do", mapper.mapPathToServlet( "/a/c.do" ).pathInfo );
		assertSame( extension, mapper.mapPathToServlet( "/b/c.do" ).config );
		assertSame( fallback, mapper.mapPathToServlet( "/b/c" ).config );
	}

	@Test
	public void reusesAKeptAliveConnection() throws IOException
	{
		Context context = new Context();
		String first = new String( new OutboundHTTPRequest().get( base + "/app/echo/1", context ) );
		String second = new String( new OutboundHTTPRequest().get( base + "/app/echo/2", context ) );
		// Compares the trailing " port" of each reply; the same port means the same client socket
		// was reused.
		assertEquals( first.substring( first.lastIndexOf( ' ' ) ), second.substring( second.lastIndexOf( ' ' ) ) );
	}

	@Test
	public void skipsWhatAServletLeftOfTheBody() throws IOException
	{
		try( Socket socket = new Socket( "127.0.0.1", server.getXURL().getPort() ) )
		{
			// A 10-byte POST and a GET are sent in one write. The servlet reads one byte, so the
			// server has to skip 9 to find the GET's request line; Connection close ends the
			// stream so readAllBytes returns.
			socket.getOutputStream().write( ("POST /app/echo/1 HTTP/1.1\r\nHost: h\r\nContent-Length: 10\r\n\r\n0123456789"
				+ "GET /app/echo/2 HTTP/1.1\r\nHost: h\r\nConnection: close\r\n\r\n").getBytes() );
			String replies = new String( socket.getInputStream().readAllBytes() );
			assertTrue( replies, replies.indexOf( "echo /app /echo /2" ) != -1 );
		}
	}

	@Test
	public void keepsTheContextAboveARemovedPath() throws Exception
	{
		HTTPContext context = new HTTPContext( null );
		context.addConfig( "/", new Config( "a", new EchoServlet() ) );
		server.addContext( "/a", context );
		try
		{
			// No context sits at exactly "/a/b", so nothing is removed, and "/a" keeps serving.
			assertNull( server.removeContext( "/a/b" ) );
			assertTrue( get( "/a/x", null ).startsWith( "200 a /a /x" ) );
		}
		finally
		{
			// Removing "/a" in finally keeps this context from affecting other tests.
			server.removeContext( "/a" );
		}
	}
}
