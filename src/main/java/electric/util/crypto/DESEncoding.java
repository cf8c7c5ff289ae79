/*
 * Decrypts DES blocks with a key taken from a byte seed.
 */
package electric.util.crypto;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB, no padding) with a key of the first 8 bytes of a seed, zero-filled when shorter.
 */
public final class DESEncoding
{
    private final SecretKeySpec key;

    public DESEncoding( byte[] seed )
    {
        byte[] bytes = new byte[ 8 ];
        // A 5-byte seed fills bytes 0 to 4 and leaves bytes 5 to 7 zero; seed bytes after the
        // eighth are ignored.
        System.arraycopy( seed, 0, bytes, 0, Math.min( seed.length, 8 ) );
        key = new SecretKeySpec( bytes, "DES" );
    }

    /**
     * Decrypts data whose length is a multiple of 8; the padding stays in the result.
     */
    public byte[] decrypt( byte[] data )
    {
        try
        {
            // Each call makes a new Cipher, so calls from several threads share no cipher state.
            Cipher cipher = Cipher.getInstance( "DES/ECB/NoPadding" );
            cipher.init( Cipher.DECRYPT_MODE, key );
            return cipher.doFinal( data );
        }
        catch ( GeneralSecurityException e )
        {
            // Data whose length is not a multiple of 8 fails here.
            throw new IllegalArgumentException( e.toString() );
        }
    }
}
