/*
 * Collects written characters in a StringBuilder without synchronization; toString returns
 * everything written so far.
 */
package electric.util.io;

import java.io.Writer;

/**
 * An unsynchronized writer into a string.
 */
public class FastStringWriter extends Writer
{
    private final StringBuilder buffer;

    public FastStringWriter( int size )
    {
        buffer = new StringBuilder( size );
    }

    public void write( int c )
    {
        buffer.append( (char) c );
    }

    public void write( char[] chars, int offset, int length )
    {
        buffer.append( chars, offset, length );
    }

    public void write( String string )
    {
        buffer.append( string );
    }

    public void write( String string, int offset, int length )
    {
        // StringBuilder.append takes an end index rather than a length, so the length is added to
        // the offset.
        buffer.append( string, offset, offset + length );
    }

    public void flush()
    {
    }

    /**
     * There is nothing to release, so the text stays readable after close.
     */
    public void close()
    {
    }

    public String toString()
    {
        return buffer.toString();
    }
}
