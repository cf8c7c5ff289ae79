package electric.util.jms;

import electric.util.io.Streams;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.BytesMessage;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Helper class for working with JMS.
 *
 */
public final class JMSUtil
{

    /**
     * One context is shared by all lookups. It is created on the first lookup and kept until
     * cleanup.
     */
    private static InitialContext jndiContext;

    public static QueueConnectionFactory lookupQConnFactory( String name, Hashtable props ) throws NamingException
    {
        return (QueueConnectionFactory) jndiLookup( name, props);
    }

    public static Queue lookupQ( String name, Hashtable props ) throws NamingException
    {
        return (Queue) jndiLookup( name, props );
    }

    public static Object jndiLookup( String name, Hashtable props ) throws NamingException
    {
        // props only matter when the context is created. Later calls reuse the context and ignore
        // their props.
        if ( jndiContext == null ) 
        {
            if ( props == null)
            {
                jndiContext = new InitialContext();
            } else {
                jndiContext = new InitialContext( props );
            }
        }
        // Lookups on the shared context are serialized by locking on it.
        synchronized ( jndiContext )
        {
            return jndiContext.lookup( name );
        }
    }

    /**
     * Retrieves the body of a bytes messsage from its binary stream and converts
     * it to a byte array.
     *
     * @param message the bytes message to read from.
     */
    public static byte[] getMessageBytes( BytesMessage message ) throws IOException
    {
        return Streams.readFully( new MessageInputStream( message ) );
    }

    /**
     * Takes the properties from 'from' and places them into 'to'.
     * if from is null, nothing happens.
     */
    public static void mergeProps( Hashtable from, Hashtable to )
    {
        if ( from == null )
        {
            return;
        }
        for (Enumeration e = from.keys(); e.hasMoreElements();)
        {
            Object key = e.nextElement();
            // Keys already in 'to' are overwritten. 'to' must not be null whenever 'from' is not.
            to.put(key, from.get(key));
        }
    }

    /**
     * clean up the JNDI context.
     */
    public static void cleanup() throws NamingException
    {
        if ( jndiContext != null ) {
            synchronized( jndiContext )
            {
                jndiContext.close();
                // Nulling the field lets the next lookup build a fresh context, which can take new
                // props.
                jndiContext = null;
            }
        }
    }    
}
