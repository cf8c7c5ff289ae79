package electric.util.mime;

import static org.junit.Assert.*;

import electric.util.Context;
import electric.util.array.ByteArray;
import electric.util.product.TestProduct;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Multipart bodies read back into their parts.
 */
public class MIMEReaderTest
{
	@BeforeClass
	public static void start() throws Throwable
	{
		// the HTTP constants read the version of the product when first used
		TestProduct.startup( "electric.glue.config.GLUEStd", new Hashtable(), null, false );
	}

	@AfterClass
	public static void stop() throws Exception
	{
		TestProduct.reset();
	}

	private static String text( MIMEData part ) throws Exception
	{
		return new String( part.getBytes(), "UTF-8" );
	}

	@Test
	public void readsWhatTheBuilderWrites() throws Exception
	{
		MIMEData[] attachments = { new MIMEData( "first".getBytes() ), new MIMEData( "second\r\n".getBytes() ) };
		MIMEHeaders rootHeaders = new MIMEHeaders();
		rootHeaders.setContentType( "text/xml" );
		MIMEBuilder builder = new MIMEBuilder( attachments, new ByteArray( "<root/>".getBytes() ), rootHeaders );

		InputStream body = builder.getInputStream();
		byte[] bytes = body.readAllBytes();
		assertEquals( builder.getContentLength(), bytes.length );

		MIMEData[] parts = MIMEReader.readParts( new ByteArrayInputStream( bytes ), builder.getContentType(), new Context() );
		assertEquals( 3, parts.length );
		assertEquals( "<root/>", text( parts[ 0 ] ) );
		assertEquals( "first", text( parts[ 1 ] ) );
		assertEquals( "second\r\n", text( parts[ 2 ] ) );
	}

	@Test
	public void buildsAPartFromAURLOfUnknownLength() throws Exception
	{
		URL url = new URL( null, "test:part", new URLStreamHandler()
		{
			protected URLConnection openConnection( URL url )
			{
				return new URLConnection( url )
				{
					public void connect()
					{
					}

					public String getContentType()
					{
						return "text/plain";
					}

					public InputStream getInputStream()
					{
						return new ByteArrayInputStream( "from a url".getBytes() );
					}
				};
			}
		} );
		MIMEHeaders rootHeaders = new MIMEHeaders();
		rootHeaders.setContentType( "text/xml" );
		MIMEBuilder builder = new MIMEBuilder( new MIMEData[]{ new MIMEData( url ) }, new ByteArray( "<root/>".getBytes() ), rootHeaders );

		byte[] bytes = builder.getInputStream().readAllBytes();
		assertEquals( builder.getContentLength(), bytes.length );
		assertEquals( "from a url", text( MIMEReader.readParts( new ByteArrayInputStream( bytes ), builder.getContentType(), new Context() )[ 1 ] ) );
	}

	@Test
	public void findsTheEndOfAPartWithoutLengthAtItsBoundary() throws Exception
	{
		String body = "preamble\r\n--b1\r\nContent-Type: text/xml\r\n\r\n<a/>\r\n--b1\r\nContent-ID: <x>\r\n\r\n--b\r\n-\r\n--b1--\r\n";
		MIMEData[] parts = MIMEReader.readParts( new ByteArrayInputStream( body.getBytes( "UTF-8" ) ), "multipart/related; boundary=\"b1\"", new Context() );

		assertEquals( 2, parts.length );
		assertEquals( "<a/>", text( parts[ 0 ] ) );
		assertEquals( "--b\r\n-", text( parts[ 1 ] ) );
		assertEquals( "x", parts[ 1 ].getContentId() );
	}
}
