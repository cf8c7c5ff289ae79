// Stand-in for TIBCO's admin API, which no registry serves: the members TibcoAdapter calls, done on an embedded ActiveMQ broker.
package com.tibco.tibjms.admin;

import com.tibco.tibjms.naming.TibjmsInitialContextFactory;

import java.io.File;
import java.util.Map;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;

/**
 * An admin connection. Every server url is served by one embedded, non-persistent broker of this
 * process, started by the first connection; queues are created there, and queues and connection
 * factories are bound in the naming of TibjmsInitialContextFactory.
 */
public class TibjmsAdmin
{
    private static BrokerService broker;

    public TibjmsAdmin( String url, String username, String password ) throws TibjmsAdminException
    {
        this( url, username, password, null );
    }

    /**
     * Ignores url, username, password and sslParams, where TIBCO's connects to that server and
     * logs in; every later instance reuses the first broker.
     */
    public TibjmsAdmin( String url, String username, String password, Map sslParams ) throws TibjmsAdminException
    {
        synchronized( TibjmsAdmin.class )
        {
            if ( broker != null )
                return;

            try
            {
                BrokerService service = new BrokerService();
                service.setBrokerName( "tibjms" );
                service.setPersistent( false );
                service.setUseJmx( false );
                service.setTmpDataDirectory( new File( System.getProperty( "java.io.tmpdir" ), "tibjms" ) );
                service.start();
                broker = service;
            }
            catch( Exception e )
            {
                throw new TibjmsAdminException( "cannot start the broker: " + e );
            }
        }
    }

    /**
     * The broker keeps nothing on disk, so there is nothing to save.
     */
    public void setAutoSave( boolean autoSave )
    {
    }

    public void createQueue( QueueInfo info ) throws TibjmsAdminException
    {
        ActiveMQQueue queue = new ActiveMQQueue( info.getName() );

        try
        {
            if ( broker.getRegionBroker().getDestinationMap( queue ).containsKey( queue ) )
                throw new TibjmsAdminNameExistsException( "queue " + info.getName() + " exists" );

            broker.getDestination( queue );
        }
        catch( TibjmsAdminException e )
        {
            throw e;
        }
        catch( Exception e )
        {
            throw new TibjmsAdminException( "cannot create queue " + info.getName() + ": " + e );
        }
    }

    public void bindQueue( String name, String queueName ) throws TibjmsAdminException
    {
        bind( name, new ActiveMQQueue( queueName ) );
    }

    /**
     * The info is ignored, unlike TIBCO's, which creates the factory on the server with its
     * settings.
     */
    public void createConnectionFactory( String name, ConnectionFactoryInfo info ) throws TibjmsAdminException
    {
        bind( name, new ActiveMQConnectionFactory( broker.getVmConnectorURI() ) );
    }

    private static void bind( String name, Object object ) throws TibjmsAdminNameExistsException
    {
        if ( TibjmsInitialContextFactory.BINDINGS.putIfAbsent( name, object ) != null )
            throw new TibjmsAdminNameExistsException( name + " is bound" );
    }
}
