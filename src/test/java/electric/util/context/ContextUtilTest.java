package electric.util.context;

import static org.junit.Assert.*;

import electric.util.Context;
import electric.xml.Document;

import org.junit.Test;

public class ContextUtilTest
{
    @Test
    public void populatesFromChildElements() throws Exception
    {
        Context context = new Context();
        ContextUtil.populate( context, new Document( "<applicationContext><glue.home> /opt/glue </glue.home><keepAlive>false</keepAlive></applicationContext>" ).getRoot() );
        assertEquals( "/opt/glue", context.getProperty( "glue.home" ) );
        assertFalse( context.getBooleanProperty( "keepAlive", true ) );
    }
}
