// Stand-in for TIBCO's JNDI provider, which no registry serves: the names TibjmsAdmin binds.
package com.tibco.tibjms.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.activemq.jndi.ReadOnlyContext;

/**
 * Contexts that look names up in BINDINGS when asked, so objects bound after a context was made
 * are found too. The provider url is not used: there is one naming per process.
 */
public class TibjmsInitialContextFactory implements InitialContextFactory
{
    public static final Hashtable BINDINGS = new Hashtable();

    public Context getInitialContext( Hashtable environment ) throws NamingException
    {
        return new ReadOnlyContext( environment )
        {
            public Object lookup( String name ) throws NamingException
            {
                Object object = BINDINGS.get( name );
                if ( object == null )
                    throw new NameNotFoundException( name );

                return object;
            }
        };
    }
}
