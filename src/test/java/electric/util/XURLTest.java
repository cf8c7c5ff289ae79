package electric.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class XURLTest
{
    @Test
    public void readsTheParts() throws Exception
    {
        XURL url = new XURL( "http://localhost/glue/urn:echo.wsdl?x=1#ref" );
        assertEquals( "http", url.getProtocol() );
        assertEquals( "localhost", url.getHost() );
        assertEquals( 80, url.getPort() );
        assertEquals( "/glue/urn:echo.wsdl?x=1", url.getFile() );
        assertEquals( "ref", url.getReference() );
        assertEquals( "http://localhost/glue/urn:echo.wsdl?x=1#ref", url.toString() );
        assertTrue( url.hasLocalHost() );
        assertEquals( new XURL( null, "localhost", 80, null, null ), url.getHostAndPortXURL() );
        assertEquals( 8004, new XURL( "tcp://h:8004" ).getPort() );
    }

    @Test
    public void textWithoutProtocolIsAFile() throws Exception
    {
        assertFalse( XURL.hasProtocol( "urn:echo" ) );
        assertFalse( XURL.hasProtocol( "localhost:8004" ) );
        assertTrue( XURL.hasProtocol( "file:/tmp/a.xml" ) );
        XURL url = new XURL( "urn:echo" );
        assertNull( url.getProtocol() );
        assertEquals( "urn:echo", url.getFile() );
    }

    @Test( expected = java.net.MalformedURLException.class )
    public void badPortFails() throws Exception
    {
        new XURL( "http://host:x/" );
    }
}
