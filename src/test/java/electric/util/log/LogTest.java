package electric.util.log;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.Vector;

import org.junit.Test;

public class LogTest
{
    @Test
    public void logsOnlyWhatIsStarted()
    {
        final Vector events = new Vector();
        Log.setLogger( new Logger( 0 ) { public void event( String symbol, Object struct, Date date ) { events.addElement( symbol + ":" + struct ); } } );
        long one = Log.getCode( "TEST_ONE" ), two = Log.getCode( "TEST_TWO" );
        assertEquals( one, Log.getCode( "TEST_ONE" ) );
        assertEquals( 0, one & two );

        Log.log( one, "dropped" );
        Log.startLogging( "TEST_TWO" );
        assertTrue( Log.isLogging( one | two ) );
        assertFalse( Log.isLogging( one ) );
        Log.log( one | two, "kept" );
        Log.stopLogging( "TEST_TWO" );
        Log.log( two, "dropped" );

        Log.setLogger( new WriterLogger() );
        assertEquals( 1, events.size() );
        assertEquals( "TEST_TWO:kept", events.elementAt( 0 ) );
    }
}
