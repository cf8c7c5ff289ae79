/*
 * Reads and copies stream data: whole streams or files into byte arrays, bounded copies through a
 * buffer of the caller's size, and single lines as text.
 */
package electric.util.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers. None of them closes the streams it is given.
 */
public final class Streams
{
    public static byte[] readFully( InputStream in ) throws IOException
    {
        return in.readAllBytes();
    }

    /**
     * Up to length bytes, fewer at the end of the stream; all of them when length is negative.
     */
    public static byte[] readFully( InputStream in, int length ) throws IOException
    {
        return length < 0 ? in.readAllBytes() : in.readNBytes( length );
    }

    public static byte[] readFully( File file ) throws IOException
    {
        // This is the only helper that closes a stream, the one it opens itself, and it does so
        // even when reading fails.
        InputStream in = new FileInputStream( file );

        try
        {
            return in.readAllBytes();
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Copies length bytes, or up to the end of in when length is negative, through a buffer of
     * bufferSize bytes.
     */
    public static void copy( InputStream in, OutputStream out, int length, int bufferSize ) throws IOException
    {
        byte[] buffer = new byte[ bufferSize ];

        // A negative length never reaches 0, so only the end of in stops the loop; a positive one
        // counts down, e.g. 10000 with a 4096 buffer asks for 4096, 4096, then 1808.
        while( length != 0 )
        {
            int n = in.read( buffer, 0, length < 0 ? bufferSize : Math.min( length, bufferSize ) );

            // An early end of in ends the copy without an error.
            if( n < 0 )
                break;

            out.write( buffer, 0, n );

            if( length > 0 )
                length -= n;
        }
    }

    /**
     * A line with its line terminator, decoded with the encoding; null at the end of the stream.
     */
    public static String readLine( InputStream in, String encoding ) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;

        // Bytes are read one at a time so nothing past the '\n' is consumed, and the stream is
        // left at the start of the next line for other readers.
        while( (c = in.read()) != -1 )
        {
            line.write( c );

            if( c == '\n' )
                break;
        }

        // Null only when the stream ends before any byte; a final line without '\n' is still
        // returned, and the terminator is kept, so "ab\r\n" comes back as "ab\r\n".
        return c == -1 && line.size() == 0 ? null : line.toString( encoding );
    }
}
