package electric.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExceptionUtilTest
{
    static class Gate
    {
        static int position()
        {
            return ExceptionUtil.getStackTracePos( Gate.class.getName() );
        }

        static int throughGate()
        {
            return position();
        }
    }

    @Test
    public void skipsTheCallersOwnFrame()
    {
        assertEquals( -1, Gate.position() );
        assertEquals( 0, Gate.throughGate() );
    }
}
