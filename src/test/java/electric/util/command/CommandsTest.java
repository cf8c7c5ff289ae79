package electric.util.command;

import static org.junit.Assert.*;

import electric.xml.Document;

import org.junit.Test;

public class CommandsTest
{
    static String seen;

    public static void remember( String a, String b )
    {
        seen = a + b;
    }

    @Test
    public void invokesStaticMethods() throws Throwable
    {
        Commands.execute( new Document( "<commands><invoke class='electric.util.command.CommandsTest' method='remember'><arg>x</arg><arg>y</arg></invoke></commands>" ) );
        assertEquals( "xy", seen );
    }
}
