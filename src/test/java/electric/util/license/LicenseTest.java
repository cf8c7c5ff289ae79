package electric.util.license;

import electric.glue.config.GLUEStd;
import electric.util.product.IProductConfig;
import electric.util.product.ProductInfo;
import electric.util.product.TestProduct;
import org.junit.After;
import org.junit.Test;

import java.util.Hashtable;

import static org.junit.Assert.*;

public class LicenseTest
{
    @After
    public void reset() throws Exception
    {
        TestProduct.reset();
    }

    @Test
    public void invalidActivationCodeIsRefused()
    {
        IProductConfig config = new GLUEStd();
        config.getProductInfo().setLicenseInfo( new LicenseInfo( "ABCD-EFGH-000", "someone" ) );

        try
        {
            License.verifyLicense( config );
            fail();
        }
        catch ( LicensingException e )
        {
            assertEquals( "invalid activation code or user id", e.getMessage() );
        }
    }

    @Test
    public void featureIsSwitchedOnOnlyThroughEnableFeature() throws Throwable
    {
        IProductConfig config = TestProduct.startup( GLUEStd.class.getName(), new Hashtable(), null, false );

        Feature.enable();
        assertFalse( Feature.enabled );

        Enabler.enableFeature( Feature.class.getName(), config );
        assertTrue( Feature.enabled );
    }

    @Test
    public void nodeLockIsCheckedAgainstThisMachine()
    {
        ProductInfo info = new GLUEStd().getProductInfo();
        NodeLockVerifier.verify( info, null );

        Hashtable lock = new Hashtable();
        lock.put( "version", info.getVersion() );
        NodeLockVerifier.verify( info, lock );

        lock.put( "hostName", "other-host.invalid" );
        try
        {
            NodeLockVerifier.verify( info, lock );
            fail();
        }
        catch ( LicensingException e )
        {
        }
    }

    public static class Feature
    {
        static boolean enabled;

        public static void enable()
        {
            enabled = Enabler.enable();
        }
    }
}
