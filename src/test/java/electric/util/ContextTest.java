package electric.util;

import static org.junit.Assert.*;

import java.util.Enumeration;

import org.junit.Test;

public class ContextTest
{
    @Test
    public void setReplacesAndAddAppends()
    {
        Context context = new Context();
        context.addProperty( "guard", "a" );
        context.addProperty( "guard", "b" );
        Enumeration guards = context.getProperties( "guard" );
        assertEquals( "a", guards.nextElement() );
        assertEquals( "b", guards.nextElement() );
        context.setProperty( "guard", "c" );
        assertEquals( "c", context.removeProperty( "guard" ) );
        assertFalse( context.getProperties( "guard" ).hasMoreElements() );
        context.setProperty( "port", "8004" );
        assertEquals( 8004, context.getIntProperty( "port", -1 ) );
    }

    @Test
    public void aCopyHandsValuesOnButStaysApart()
    {
        Context context = new Context();
        context.setProperty( "endpoint", "http://h/x" );
        Context copy = new Context( context );
        copy.removeProperty( "endpoint" );
        copy.setProperty( "style", "rpc" );
        assertEquals( "http://h/x", context.getProperty( "endpoint" ) );
        assertNull( context.getProperty( "style" ) );
        assertEquals( "dv", Context.getProperty( null, "style", "dv" ) );
    }

    @Test
    public void eachThreadHasItsOwn() throws Exception
    {
        Context.thread().setProperty( "encodingStyle", "mine" );
        final Object[] seen = new Object[ 1 ];
        Thread thread = new Thread() { public void run() { seen[ 0 ] = Context.thread().getProperty( "encodingStyle" ); } };
        thread.start();
        thread.join();
        assertNull( seen[ 0 ] );
        assertEquals( "mine", Context.thread().removeProperty( "encodingStyle" ) );
        assertSame( Context.application(), Context.application() );
    }
}
