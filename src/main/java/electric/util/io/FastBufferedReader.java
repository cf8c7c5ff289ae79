/*
 * Buffers characters from a Reader without locking and keeps marked text in memory so reset can
 * return to it. position and count index the buffer, and fill runs only when position reaches
 * count. fill either discards the buffer or, while a mark is valid, moves the marked text to the
 * front and grows the buffer if it is full. A mark lapses at a refill once at least its limit in
 * characters has been read past it.
 */
package electric.util.io;

import java.io.IOException;
import java.io.Reader;

/**
 * An unsynchronized buffered reader with mark and reset.
 */
public class FastBufferedReader extends Reader
{
    private final Reader in;
    private char[] buffer = new char[ 8192 ];
    private int position;
    private int count;
    /**
     * -1 means there is no valid mark, and reset then throws.
     */
    private int markPosition = -1;
    private int markLimit;

    public FastBufferedReader( Reader in )
    {
        this.in = in;
    }

    /**
     * Refills the buffer, keeping the characters from the mark on while the mark is valid.
     */
    private void fill() throws IOException
    {
        if( markPosition < 0 || position - markPosition >= markLimit )
        {
            markPosition = -1;
            position = 0;
            count = 0;
        }
        else
        {
            // With 8192 characters buffered, the mark at 8000 and position at 8192, the 192 marked
            // characters move to the front and reading resumes at 192.
            System.arraycopy( buffer, markPosition, buffer, 0, count - markPosition );
            count -= markPosition;
            position -= markPosition;
            markPosition = 0;

            // The buffer is still full only when the mark was already at its start, so it doubles
            // to keep the marked text.
            if( count == buffer.length )
            {
                char[] larger = new char[ buffer.length * 2 ];
                System.arraycopy( buffer, 0, larger, 0, count );
                buffer = larger;
            }
        }

        int n = in.read( buffer, count, buffer.length - count );

        // At the end of input count stays the same, which callers see as position >= count and
        // turn into -1.
        if( n > 0 )
            count += n;
    }

    public int read() throws IOException
    {
        if( position >= count )
        {
            fill();

            if( position >= count )
                return -1;
        }

        return buffer[ position++ ];
    }

    public int read( char[] chars, int offset, int length ) throws IOException
    {
        if( length == 0 )
            return 0;

        if( position >= count )
        {
            fill();

            if( position >= count )
                return -1;
        }

        // Returns only what is buffered after at most one fill, so it may return fewer characters
        // than asked for before the end of input.
        int n = Math.min( length, count - position );
        System.arraycopy( buffer, position, chars, offset, n );
        position += n;

        return n;
    }

    public boolean markSupported()
    {
        return true;
    }

    public void mark( int limit )
    {
        markPosition = position;
        markLimit = limit;
    }

    public void reset() throws IOException
    {
        if( markPosition < 0 )
            throw new IOException( "mark invalid" );

        // The mark stays where it is, so reset can return to the same point again.
        position = markPosition;
    }

    public void close() throws IOException
    {
        in.close();
    }
}
