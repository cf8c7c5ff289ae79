/*
 * Checks how ObjectService activates its object. The default application mode returns one shared
 * instance, request mode returns a new Counter on every call, and session mode fails with a
 * WrappedException when there is no HTTP request. An unknown value of the context property
 * "activation" makes getMode throw IllegalArgumentException, and a service built from an instance
 * returns that same instance.
 */
package electric.service.object;

import static org.junit.Assert.*;

import electric.util.WrappedException;

import org.junit.Test;

public class ObjectServiceTest
{
	public static class Counter
	{
	}

	@Test
	public void activatesPerApplicationRequestOrSession()
	{
		ObjectService service = new ObjectService( Counter.class );
		assertEquals( "application", service.getModeString() );
		// Application mode creates one instance and returns it on every call.
		assertSame( service.getObject(), service.getObject() );

		service.setMode( "request" );
		assertNotSame( service.getObject(), service.getObject() );
		assertTrue( service.getObject() instanceof Counter );

		// without an HTTP request there is no session to keep the object in
		service.setMode( "session" );
		try
		{
			service.getObject();
			fail();
		}
		catch ( WrappedException ex )
		{
			assertTrue( ex.toString(), ex.toString().contains( "session activation" ) );
		}
	}

	@Test
	public void rejectsAnUnknownActivationMode()
	{
		ObjectService service = new ObjectService( Counter.class );
		// The mode is read from this context property; "forever" is none of the three accepted
		// names.
		service.getContext().setProperty( "activation", "forever" );
		try
		{
			service.getMode();
			fail();
		}
		catch ( IllegalArgumentException ex )
		{
			assertTrue( ex.toString(), ex.toString().contains( "application, request or session" ) );
		}
	}

	@Test
	public void keepsAGivenObject()
	{
		Counter counter = new Counter();
		assertSame( counter, new ObjectService( counter ).getObject() );
	}
}
