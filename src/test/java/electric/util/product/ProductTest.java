package electric.util.product;

import electric.glue.config.GLUEStd;
import electric.util.Context;
import electric.util.license.LicensingException;
import electric.xml.Element;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;

import static org.junit.Assert.*;

public class ProductTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void reset() throws Exception
    {
        TestProduct.reset();
    }

    @Test
    public void startWithoutLicenceIsRefused() throws Exception
    {
        TestProduct.reset();

        try
        {
            Product.startup();
            fail();
        }
        catch ( LicensingException e )
        {
            assertEquals( "unable to find licensing information", e.getMessage() );
        }

        assertNull( Product.getProductConfig() );
    }

    @Test
    public void appConfigOverridesDefault() throws Throwable
    {
        File webInf = folder.newFolder( "app", "WEB-INF" );
        FileWriter writer = new FileWriter( new File( webInf, "glue-config.xml" ) );
        writer.write( "<config><applicationContext><test.key>app</test.key></applicationContext></config>" );
        writer.close();

        Element config = Product.getConfig( "glue", webInf.getParent() );
        assertFalse( config.hasElement( "typeFactories" ) );
        TestProduct.startup( GLUEStd.class.getName(), new Hashtable(), config, true );
        assertEquals( "app", Context.application().getProperty( "test.key" ) );

        Element defaults = Product.getConfig( "glue", new File( folder.getRoot(), "none" ).getPath() );
        assertTrue( defaults.hasElement( "typeFactories" ) );
    }
}
