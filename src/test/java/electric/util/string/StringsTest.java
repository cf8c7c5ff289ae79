package electric.util.string;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringsTest
{
    @Test
    public void splicesPathsWithOneSlash()
    {
        assertEquals( "/glue/echo", Strings.splice( "/glue", "/echo" ) );
        assertEquals( "/glue/echo", Strings.splice( "/glue/", "/echo" ) );
        assertEquals( "svc/echo", Strings.splice( "svc", "echo" ) );
        assertEquals( "soaplocal:///urn:x", Strings.splice( "soaplocal:///", "urn:x" ) );
        assertEquals( "/echo", Strings.splice( null, "/echo" ) );
    }

    @Test
    public void splitsAtTheLastSeparator()
    {
        assertEquals( "http://a.b/glue/urn:echo", Strings.head( "http://a.b/glue/urn:echo.wsdl", '.' ) );
        assertEquals( "C", Strings.tail( "a.b.C", '.' ) );
        assertEquals( "name", Strings.head( "name", '.' ) );
        assertEquals( "http://h/dir/types.xsd", Strings.splice( Strings.getEndpoint( "http://h/dir/a.wsdl" ), "types.xsd" ) );
        assertNull( Strings.getJavaPackage( "Foo" ) );
    }

    @Test
    public void filenamesRoundTrip()
    {
        String filename = Strings.toFilename( "urn:a%b" );
        assertEquals( "urn%3Aa%25b", filename );
        assertEquals( "urn:a%b", Strings.fromFilename( filename ) );
    }

    @Test( expected = IllegalArgumentException.class )
    public void optionWithoutValueFails()
    {
        Strings.getString( "d", new String[]{ "-d" }, 1 );
    }
}
