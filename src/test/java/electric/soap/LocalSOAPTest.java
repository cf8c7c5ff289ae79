package electric.soap;

import static org.junit.Assert.*;

import electric.registry.Registry;
import electric.service.IService;
import electric.service.virtual.VirtualService;
import electric.soap.java.reference.JavaToSOAP;
import electric.soap.local.reference.SOAPLocalTransport;
import electric.soap.references.ISOAPReference;
import electric.soap.references.SOAPReferenceFactories;
import electric.soap.references.rebind.RebindSOAPReference;
import electric.soap.references.rebind.RebindSOAPReferenceFactory;
import electric.util.Context;
import electric.util.XURL;
import electric.util.async.Async;
import electric.util.holder.java.lang.StringOut;
import electric.util.license.Enabler;
import electric.util.product.IProductConfig;
import electric.util.product.TestProduct;
import electric.wsdl.WSDL;

import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.ConnectException;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Services published in this process and called through the SOAP stack.
 */
public class LocalSOAPTest
{
	/**
	 * lookup returns its result through the StringOut holder, and fail declares a checked
	 * exception so the test can see it cross the SOAP call with its message.
	 */
	public interface ICalc
	{
		int add( int a, int b );

		void lookup( String key, StringOut value );

		void fail( String message ) throws CalcException;
	}

	/**
	 * Has the same operation name as ICalc plus a trailing Async; bound to "calc", it reaches
	 * Calc.add(int, int) and the result arrives through the Async.
	 */
	public interface IAsyncCalc
	{
		void add( int a, int b, Async async );
	}

	public static class CalcException extends Exception
	{
		public CalcException( String message )
		{
			super( message );
		}
	}

	public static class Calc implements ICalc
	{
		public int add( int a, int b )
		{
			return a + b;
		}

		public void lookup( String key, StringOut value )
		{
			// Over soaplocal the holder's new value reaches the caller; key "k" gives "value of
			// k".
			value.value = "value of " + key;
		}

		public void fail( String message ) throws CalcException
		{
			throw new CalcException( message );
		}
	}

	/**
	 * Records its name in the context property "trace" of the application.
	 */
	static class Recorder implements ISOAPInterceptor
	{
		private String name;

		Recorder( String name )
		{
			this.name = name;
		}

		public void intercept( SOAPMessage message, Context context )
		{
			Context.application().addProperty( "trace", name );
		}
	}

	@BeforeClass
	public static void start() throws Throwable
	{
		IProductConfig product = TestProduct.startup( false );
		// VirtualService must be licensed before callsAVirtualService publishes one.
		Enabler.enableFeature( VirtualService.class.getName(), product );
		Registry.publish( "calc", new Calc() );
	}

	@AfterClass
	public static void stop() throws Exception
	{
		Registry.unpublish( "calc" );
		TestProduct.reset();
	}

	@Test
	public void callsAPublishedObject() throws Exception
	{
		assertEquals( 3, ((ICalc)Registry.bind( "calc", ICalc.class )).add( 1, 2 ) );

		ICalc calc = (ICalc)Registry.bind( "soaplocal:///calc", ICalc.class );
		assertEquals( 5, calc.add( 2, 3 ) );

		StringOut value = new StringOut();
		calc.lookup( "k", value );
		assertEquals( "value of k", value.value );

		try
		{
			calc.fail( "bad input" );
			fail();
		}
		catch ( CalcException ex )
		{
			assertEquals( "bad input", ex.getMessage() );
		}
	}

	@Test
	public void callsAVirtualService() throws Exception
	{
		// The handler multiplies the first two arguments, so add(3, 4) returns 12 rather than 7,
		// showing that the call reached the handler and not a Calc.
		Registry.publish( "virtual", new VirtualService( ICalc.class, ( target, method, args ) -> (Integer)args[ 0 ] * (Integer)args[ 1 ] ) );
		ICalc calc = (ICalc)Registry.bind( "soaplocal:///virtual", ICalc.class );
		assertEquals( 12, calc.add( 3, 4 ) );
		Registry.unpublish( "virtual" );
	}

	@Test
	public void callsAsynchronously() throws Exception
	{
		IAsyncCalc calc = (IAsyncCalc)Registry.bind( "soaplocal:///calc", IAsyncCalc.class );
		Async async = new Async();
		calc.add( 4, 5, async );
		// getResponse returns 4 + 5 = 9.
		assertEquals( 9, async.getResponse() );
	}

	@Test
	public void runsInterceptorsInOrder() throws Exception
	{
		Context proxyContext = new Context();
		// The proxy context intercepts the outgoing request and the incoming response; the service
		// and application contexts below intercept the service side.
		proxyContext.addProperty( "outboundSoapRequestInterceptor", new Recorder( "client request" ) );
		proxyContext.addProperty( "inboundSoapResponseInterceptor", new Recorder( "client response" ) );
		Context service = ((IService)Registry.get( "calc" )).getContext();
		service.addProperty( "inboundSoapRequestInterceptor", new Recorder( "service request" ) );
		service.addProperty( "outboundSoapResponseInterceptor", new Recorder( "service response" ) );
		Context.application().addProperty( "inboundSoapRequestInterceptor", new Recorder( "application request" ) );
		try
		{
			((ICalc)Registry.bind( "soaplocal:///calc", ICalc.class, proxyContext )).add( 1, 1 );
			Vector trace = new Vector();
			for ( java.util.Enumeration e = Context.application().getProperties( "trace" ); e.hasMoreElements(); )
				trace.addElement( e.nextElement() );

			// The application's inbound request interceptor runs before the service's own, and the
			// client's response interceptor runs last.
			assertEquals( "[client request, application request, service request, service response, client response]", trace.toString() );
		}
		finally
		{
			// The proxy context is thrown away, but the application and service contexts live on
			// for other tests, so their additions are removed here.
			Context.application().removeProperties( "trace" );
			Context.application().removeProperties( "inboundSoapRequestInterceptor" );
			service.removeProperties( "inboundSoapRequestInterceptor" );
			service.removeProperties( "outboundSoapResponseInterceptor" );
		}
	}

	@Test
	public void refusesAHeaderItMustUnderstand() throws Exception
	{
		Context proxyContext = new Context();
		// Marks a header element "check" mustUnderstand; the service answers with the fault code
		// MustUnderstand, which reaches the caller wrapped in UndeclaredThrowableException because
		// add declares no checked exception.
		proxyContext.addProperty( "outboundSoapRequestInterceptor", (ISOAPInterceptor)( message, context ) ->
			message.addHeader().addElement( "check" ).setAttribute( "mustUnderstand", "1" ) );
		try
		{
			((ICalc)Registry.bind( "soaplocal:///calc", ICalc.class, proxyContext )).add( 1, 1 );
			fail();
		}
		catch ( UndeclaredThrowableException ex )
		{
			assertEquals( "MustUnderstand", ((SOAPException)ex.getCause()).getFaultCode() );
		}
	}

	@Test
	public void rebindsAfterAFailure() throws Throwable
	{
		IService service = (IService)Registry.get( "calc" );
		final Vector calls = new Vector();
		// Records each attempt and always fails with ConnectException, the failure the rebind
		// reacts to.
		ISOAPReference failing = new SOAPLocalTransport( new XURL( "calc" ), service )
		{
			public SOAPMessage handle( SOAPMessage message, Context context ) throws ConnectException
			{
				calls.addElement( "failing" );
				throw new ConnectException( "url = calc" );
			}
		};

		RebindSOAPReferenceFactory rebind = new RebindSOAPReferenceFactory();
		SOAPReferenceFactories.addFactory( "test rebind", rebind, -2 );
		// Records the endpoint it is asked to bind and returns a working local transport to the
		// service.
		SOAPReferenceFactories.addFactory( "test target", ( references, endpoint, wsdl, context ) ->
		{
			calls.addElement( "bind " + endpoint.getFile() );
			references.addElement( new SOAPLocalTransport( endpoint, service ) );
			return true;
		}, -1 );
		try
		{
			// After failing throws, the rebind asks the factories for a new reference to
			// "?glue=calc"; the trace shows one failed attempt and one bind, and 3 + 4 = 7 comes
			// from the new reference.
			ISOAPReference reference = new RebindSOAPReference( new XURL( "?glue=calc" ), new Context(), rebind, failing );
			JavaToSOAP invoker = new JavaToSOAP( new XURL( "calc" ), reference, new Context() );
			assertEquals( 7, invoker.invoke( ICalc.class.getMethod( "add", int.class, int.class ), new Object[]{ 3, 4 }, new Context() ).getObject() );
			assertEquals( "[failing, bind ?glue=calc]", calls.toString() );
		}
		finally
		{
			// The factory lists are global, so both factories are removed even if the test fails.
			SOAPReferenceFactories.removeFactory( "test rebind" );
			SOAPReferenceFactories.removeFactory( "test target" );
		}
	}

	@Test
	public void readsAMessageWithoutItsEnvelope() throws Exception
	{
		SOAPMessage message = new SOAPMessage();
		// The options "env" make the message accept a bare body element; getEnvelope still returns
		// an Envelope, and the bytes written back start with the body element and keep xsi:type.
		message.setBytes( "<n:add xmlns:n='urn:calc'><a xsi:type='xsd:int'>1</a></n:add>".getBytes( "UTF-8" ), new SOAPOptimizations( "env" ), (WSDL)null );
		assertTrue( message.getOptimizations().getEnvelopeOmission() );
		assertEquals( "add", message.getBody().getFirstElement().getName() );
		assertEquals( "Envelope", message.getEnvelope().getName() );
		String written = new String( message.getByteArray().getBytes(), "UTF-8" );
		assertTrue( written, written.startsWith( "<n:add" ) && written.contains( "xsi:type" ) );
	}
}
