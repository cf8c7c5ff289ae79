package electric.util.license;

import static org.junit.Assert.*;

import electric.util.product.Product;
import electric.util.product.TestProduct;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

/**
 * Not named Enabler*: Enabler.enable looks for classes whose names start with Enabler's.
 */
public class LicenseGateTest
{
    public static class Feature
    {
        static boolean enabled;

        public static void enable()
        {
            enabled = Enabler.enable();
        }
    }

    @After
    public void reset() throws Exception
    {
        TestProduct.reset();
    }

    @Test
    public void featureEnablesOnlyThroughEnableFeature() throws Throwable
    {
        TestProduct.startup( "electric.glue.config.GLUEStd", new Hashtable(), null, false );
        Feature.enable();
        assertFalse( Feature.enabled );
        Enabler.enableFeature( Feature.class.getName(), Product.getProductConfig() );
        assertTrue( Feature.enabled );
    }
}
