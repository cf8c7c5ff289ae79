/*
 * Runtime exception for licence failures, built from a message text or from a numeric code.
 */
package electric.util.license;

/**
 * Thrown when the licence is missing, invalid or expired.
 */
public class LicensingException extends RuntimeException
{
    // messages of the numeric codes, by code
    private static final String[] MESSAGES = { "invalid activation code or user id", "license has expired" };

    public LicensingException( String message )
    {
        super( message );
    }

    public LicensingException( int code )
    {
        // Code 0 gives the invalid activation text and 1 the expiry text; any other code throws
        // ArrayIndexOutOfBoundsException.
        super( MESSAGES[ code ] );
    }
}
