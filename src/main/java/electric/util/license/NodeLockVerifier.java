/*
 * Compares the entries of a node-lock table with the local host, operating system, product version
 * and processor count, and throws LicensingException at the first mismatch. verify gathers the
 * machine values and hands each string entry to check.
 */
package electric.util.license;

import electric.util.product.ProductInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * Checks the node-lock table of a licence against this machine. A licence without one passes, and
 * so does an entry left empty.
 */
final class NodeLockVerifier
{
    static void verify( ProductInfo productInfo, Hashtable nodeLockInfo ) throws LicensingException
    {
        if ( nodeLockInfo == null )
        {
            return;
        }

        InetAddress host;
        try
        {
            // The host is resolved only when a table is given, and a failure to resolve it fails
            // the licence whatever the table holds.
            host = InetAddress.getLocalHost();
        }
        catch ( UnknownHostException e )
        {
            throw new LicensingException( "unable to identify this machine " + e );
        }

        // The checks run in this order, so a host name mismatch is reported before an address
        // mismatch.
        check( nodeLockInfo, "hostName", host.getHostName() );
        check( nodeLockInfo, "ipAddress", host.getHostAddress() );
        check( nodeLockInfo, "os", System.getProperty( "os.name" ) );
        check( nodeLockInfo, "version", productInfo.getVersion() );

        Integer cpuCount = (Integer) nodeLockInfo.get( "cpuCount" );
        // A missing limit or one of 0 or less sets no limit; e.g. a limit of 4 fails on 8
        // processors and passes on 4.
        if ( cpuCount != null && cpuCount.intValue() > 0 && Runtime.getRuntime().availableProcessors() > cpuCount.intValue() )
        {
            throw new LicensingException( "license is limited to " + cpuCount + " cpus" );
        }
    }

    private static void check( Hashtable nodeLockInfo, String key, String actual )
    {
        String locked = (String) nodeLockInfo.get( key );
        // The comparison ignores case; a null actual value, such as an unset os.name, never equals
        // a locked value and so fails.
        if ( locked != null && locked.length() > 0 && !locked.equalsIgnoreCase( actual ) )
        {
            throw new LicensingException( "license is locked to another machine (" + key + " " + locked + ")" );
        }
    }
}
