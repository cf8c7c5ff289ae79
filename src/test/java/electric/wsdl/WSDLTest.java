/*
 * Generates WSDL from a Java class and an interface and checks that the output parses back into
 * the same binding, operations and port. Another test writes an app's WEB-INF/glue-config.xml with
 * a namespace prefix and GET/POST protocols, restarts the product on it, and reads the ports of a
 * published service. The last tests parse WSDL resources, one with an import and one with a
 * message that is never defined. The product is started once for the class. The config test
 * restarts it with its own settings and, in finally, resets the static protocols and restarts with
 * the defaults, so the other tests still see the default state.
 */
package electric.wsdl;

import static org.junit.Assert.*;

import electric.getpost.wsdl.HTTPPort;
import electric.glue.config.GLUEStd;
import electric.registry.Registry;
import electric.service.object.ObjectService;
import electric.soap.wsdl.SOAPBinding;
import electric.soap.wsdl.SOAPOperation;
import electric.soap.wsdl.SOAPPort;
import electric.util.Context;
import electric.util.XURL;
import electric.util.product.Product;
import electric.util.product.TestProduct;
import electric.wsdl.handler.WSDLHandler;
import electric.wsdl.loader.WSDLLoader;
import electric.xml.Document;
import electric.xml.Element;

import java.io.File;
import java.util.Hashtable;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Returned by find, so its public fields have to appear as the complexType "Item" in the generated
 * schema.
 */
class Item
{
	public String name;
	public int price;
}

/**
 * Passed as the interface of Shop, so the SOAP binding is named IShop and has one operation for
 * each of its two methods.
 */
interface IShop
{
	Item find( String name );

	int count();
}

/**
 * The method bodies never run here; only the class and its interface are read.
 */
class Shop implements IShop
{
	public Item find( String name )
	{
		return null;
	}

	public int count()
	{
		return 0;
	}
}

public class WSDLTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void start() throws Throwable
	{
		TestProduct.startup( false );
	}

	@AfterClass
	public static void stop() throws Exception
	{
		TestProduct.reset();
	}

	@Test
	public void generatesTheWSDLOfAClass() throws Exception
	{
		// The arguments are the service name, the target namespace, the endpoint list, a
		// description, a context, the class and the interfaces it is exposed through.
		WSDL wsdl = WSDLLoader.getWSDL( "Shop", "urn:shop", new XURL[]{ new XURL( "http://localhost:8004/glue/shop" ) }, "a shop", new Context(), Shop.class, new Class[]{ IShop.class } );
		String text = wsdl.getDocument().toString();
		assertTrue( text, text.contains( "<xsd:complexType name=\"Item\"" ) );
		assertTrue( text, text.contains( "<soap:binding style=\"rpc\"" ) );
		assertTrue( text, text.contains( "<soap:address location=\"http://localhost:8004/glue/shop\"" ) );

		// the generated document reads back into the same model
		WSDL parsed = new WSDL( "shop.wsdl", new Context(), new Document( text ) );
		SOAPBinding binding = (SOAPBinding)parsed.getBindings( SOAPBinding.class )[ 0 ];
		assertEquals( "IShop", binding.getName() );
		assertEquals( 2, binding.getSOAPOperations().length );
		// The port address comes from the endpoint passed to getWSDL above.
		assertEquals( "http://localhost:8004/glue/shop", parsed.getPorts( SOAPPort.class )[ 0 ].getEndpoint().toString() );
	}

	@Test
	public void appConfigSetsNamespaceAndGetPostBindings() throws Throwable
	{
		Element config = TestProduct.getDefaultConfig();
		config.getElement( "wsdl" ).setString( "targetNamespacePrefix", "urn:test:" );
		config.getElement( "wsdl" ).setString( "getPostProtocol", "true" );
		File app = folder.newFolder( "app" );
		// The modified default config is written where Product.getConfig looks for an app, under
		// app/WEB-INF/glue-config.xml.
		config.getDocument().write( new File( folder.newFolder( "app", "WEB-INF" ), "glue-config.xml" ) );

		try
		{
			TestProduct.startup( GLUEStd.class.getName(), new Hashtable(), Product.getConfig( "glue", app.getPath() ), true );
			Registry.publish( "shop", new Shop() );
			WSDL wsdl = ((ObjectService)Registry.get( "shop" )).getWSDL();
			// The prefix "urn:test:" from the config is followed by the service class name and a
			// slash.
			assertEquals( "urn:test:Shop/", wsdl.getTargetNamespace() );
			// the port addresses are the service's path until the WSDL is served at its URL
			Element definitions = wsdl.getDocument().getRoot();
			// The endpoints are set by hand, so the text below is the WSDL as a client would fetch
			// it.
			WSDLHandler.setEndpoints( definitions, "http://localhost:8004/glue/shop" );
			String text = definitions.toString();
			assertTrue( text, text.contains( "<http:binding verb=\"GET\"" ) && text.contains( "<http:binding verb=\"POST\"" ) );
			// a client reading the served WSDL finds the GET and POST ports at the service's URL
			Port[] ports = new WSDL( "shop.wsdl", new Context(), new Document( text ) ).getPorts( HTTPPort.class );
			assertEquals( 2, ports.length );
			for ( int i = 0; i < ports.length; i++ )
				assertEquals( "http://localhost:8004/glue/shop", ports[ i ].getEndpoint().toString() );
		}
		finally
		{
			Registry.unpublish( "shop" );
			// The protocols are static state on WSDL, and the config turned GET/POST on. Resetting
			// them to SOAP only keeps that setting from leaking into the later tests.
			WSDL.setProtocols( new String[]{ "soap" } );
			TestProduct.startup( false );
		}
	}

	@Test
	public void parsesAWSDLWithAnImport() throws Exception
	{
		WSDL wsdl = new WSDL( "electric/wsdl/calc.wsdl", new Context() );
		SOAPBinding binding = (SOAPBinding)wsdl.getBinding( "Calc" );
		SOAPOperation add = binding.getSOAPOperations()[ 0 ];
		assertEquals( "add", add.getOperation().getName() );
		assertEquals( "add", add.getSoapAction() );
		// add takes two parameters, so its input message "add0In" has two parts, as the last
		// assertion checks.
		assertEquals( 2, add.parameters.length );
		assertEquals( "Result", add.getReturnValue().getName() );
		// The second operation returns a Point, which must come from the imported schema.
		assertEquals( "Point", binding.getSOAPOperations()[ 1 ].getReturnValue().getType().getName() );
		assertEquals( "http://localhost:8004/glue/calc", wsdl.getEndpoints()[ 0 ].toString() );
		assertEquals( 2, wsdl.getMessage( "add0In" ).getPartCount() );
	}

	@Test
	public void refusesAMissingMessage() throws Exception
	{
		try
		{
			new WSDL( "electric/wsdl/missing-message.wsdl", new Context() );
			fail();
		}
		catch ( WSDLException ex )
		{
			// The error must name the unresolved message reference, tns:pingOut.
			assertTrue( ex.getMessage(), ex.getMessage().contains( "tns:pingOut" ) );
		}
	}
}
