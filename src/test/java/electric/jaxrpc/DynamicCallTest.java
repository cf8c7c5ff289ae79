/*
 * Publishes a Directory object and switches to the JAX holder type, so StringHolder arguments act
 * as holders, then serves it over HTTP. The tests make dynamic JAX-RPC Calls to its lookup method.
 * newCall declares the parameters by hand, while callsThroughTheWSDL takes them from the service's
 * WSDL. stop unpublishes the service, sets the GLUE holder type back and resets the product.
 */
package electric.jaxrpc;

import static org.junit.Assert.*;

import electric.holder.Holders;
import electric.registry.Registry;
import electric.util.holder.GLUEHolderType;
import electric.util.product.TestProduct;
import electric.webserver.WebServer;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceFactory;
import javax.xml.rpc.holders.StringHolder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dynamic JAX-RPC calls to a service published over HTTP.
 */
public class DynamicCallTest
{
	/**
	 * XML Schema string, used for both parameters and the return type.
	 */
	private static final QName STRING = new QName( "http://www.w3.org/2001/XMLSchema", "string" );
	private static WebServer server;
	private static String services;

	public static class Directory
	{
		public String lookup( String key, StringHolder value )
		{
			// For key "k", this sets the holder to "value of k" and returns "K".
			value.value = "value of " + key;
			return key.toUpperCase();
		}
	}

	@BeforeClass
	public static void start() throws Throwable
	{
		TestProduct.startup( true );
		Holders.setHolderType( new JAXHolderType() );
		Registry.publish( "directory", new Directory() );

		server = TestProduct.startServices();
		services = TestProduct.getServices( server );
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.shutdown();
		Registry.unpublish( "directory" );
		Holders.setHolderType( new GLUEHolderType() );
		TestProduct.reset();
	}

	/**
	 * A call to lookup with its key and its holder; the names are those of the service's WSDL.
	 */
	private static Call newCall() throws Exception
	{
		Call call = ServiceFactory.newInstance().createService( new QName( "Directory" ) ).createCall();
		call.setTargetEndpointAddress( services + "/directory" );
		call.setOperationName( new QName( "lookup" ) );
		call.addParameter( "arg0", STRING, ParameterMode.IN );
		// The second parameter is in-out, so the holder value comes back as an output parameter.
		call.addParameter( "arg1", STRING, ParameterMode.INOUT );
		call.setReturnType( STRING );
		return call;
	}

	@Test
	public void callsWithAnOutParameter() throws Exception
	{
		Call call = newCall();
		// null fills the in-out slot; the value is then read from the output parameters.
		assertEquals( "K", call.invoke( new Object[]{ "k", null } ) );
		// The output map has one entry, so its values print as "[value of k]".
		assertEquals( "[value of k]", call.getOutputParams().values().toString() );
	}

	@Test( expected = RemoteException.class )
	public void refusesTooFewArguments() throws Exception
	{
		// Only one argument is given for two declared parameters, so the call must fail with
		// RemoteException.
		newCall().invoke( new Object[]{ "k" } );
	}

	/**
	 * Through the service's WSDL, with the operation named when the call is created.
	 */
	@Test
	public void callsThroughTheWSDL() throws Exception
	{
		// Port and operation come from the WSDL; no port name is given, only the operation name.
		Call call = ServiceFactory.newInstance().createService( new URL( services + "/directory.wsdl" ), new QName( "Directory" ) ).createCall( null, "lookup" );
		// Here the in-out slot takes a StringHolder, not null.
		assertEquals( "K", call.invoke( new Object[]{ "k", new StringHolder() } ) );
		assertEquals( "[value of k]", call.getOutputValues().toString() );
	}

	/**
	 * The parameters added stay when the style changes between invokes.
	 */
	@Test
	public void keepsTheParametersWhenTheStyleChanges() throws Exception
	{
		Call call = newCall();
		// Document style for the first invoke, then rpc for the second, on the same Call without
		// adding the parameters again.
		call.setProperty( Call.OPERATION_STYLE_PROPERTY, "document" );
		assertEquals( "K", call.invoke( new Object[]{ "k", null } ) );
		assertEquals( "[value of k]", call.getOutputParams().values().toString() );
		call.setProperty( Call.OPERATION_STYLE_PROPERTY, "rpc" );
		assertEquals( "L", call.invoke( new Object[]{ "l", null } ) );
	}
}
