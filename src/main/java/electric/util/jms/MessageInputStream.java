package electric.util.jms;

import java.io.IOException;
import java.io.InputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MessageEOFException;

/**
 * an input stream on a JMS BytesMessage
 *
 */
public class MessageInputStream extends InputStream
{
    private BytesMessage message;

    public MessageInputStream( BytesMessage message )
    {
        this.message = message;
    }

    public int read() throws IOException
    {
        try {
            // Masking maps the signed byte to 0..255, so no data byte reads as -1. At the end of
            // the body readByte throws MessageEOFException, which is returned as -1.
            return message.readByte() & 0xFF;
        } catch ( MessageEOFException e ) {
            return -1;
        } catch ( JMSException e ) {
            throw new IOException( e.toString() );
        }
    }

    public int read( byte[] buf ) throws IOException
    {
        try {
            // readBytes returns -1 at the end of the body, as InputStream expects.
            return message.readBytes( buf );
        } catch ( JMSException e ) {
            throw new IOException( e.toString() );
        }
    }

    public int read( byte[] buf, int off, int len ) throws IOException
    {
        try {
            if ( off == 0 || len <= 0 ) {
                return message.readBytes( buf, len );
            }
            // readBytes always fills from index 0, so read into a scratch buffer and shift to off
            byte[] tmp = new byte[len];
            int count = message.readBytes( tmp, len );
            if ( count > 0 ) {
                // e.g. off 4, len 8: up to 8 bytes go into tmp, then into buf[4..11]. A -1 end
                // result skips the copy and is returned.
                System.arraycopy( tmp, 0, buf, off, count );
            }
            return count;
        } catch ( JMSException e ) {
            throw new IOException( e.toString() );
        }
    }
}
