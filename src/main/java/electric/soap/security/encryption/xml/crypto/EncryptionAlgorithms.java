/*
 * Keeps a process-wide registry from algorithm URI to IEncryptionAlgorithm. The static block seeds
 * it with the Triple DES URI and three AES URIs, all served by the private BlockCipher. Lookups by
 * a URI from a message return null when the URI is unknown, and registering a URI again replaces
 * its entry.
 */
package electric.soap.security.encryption.xml.crypto;

import electric.soap.security.encryption.xml.IXMLEncryptionConstants;

import java.security.SecureRandom;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryption algorithms by URI. Triple DES and AES in CBC mode are built in; more are added
 * by the xmlEncryption configuration.
 */
public final class EncryptionAlgorithms implements IXMLEncryptionConstants
{
	private static Hashtable algorithms = new Hashtable();

	static
	{
		addEncryptionAlgorithm( TRIPLEDES_CBC, new BlockCipher( "DESede" ) );
		addEncryptionAlgorithm( AES128_CBC, new BlockCipher( "AES" ) );
		// The three AES URIs share one cipher, so only the key's length (16, 24 or 32 bytes) sets
		// the AES key size.
		addEncryptionAlgorithm( AES192_CBC, new BlockCipher( "AES" ) );
		addEncryptionAlgorithm( AES256_CBC, new BlockCipher( "AES" ) );
	}

	public static void addEncryptionAlgorithm( String uri, IEncryptionAlgorithm algorithm )
	{
		algorithms.put( uri, algorithm );
	}

	/**
	 * The algorithm for the URI, or null if there is none.
	 */
	public static IEncryptionAlgorithm getEncryptionAlgorithm( String uri )
	{
		return (IEncryptionAlgorithm)algorithms.get( uri );
	}

	/**
	 * A block cipher in CBC mode as XML Encryption uses it: a random IV in front of the cipher
	 * text, and padding whose last byte gives its length.
	 */
	private static final class BlockCipher implements IEncryptionAlgorithm
	{
		private String name;

		BlockCipher( String name )
		{
			this.name = name;
		}

		public byte[] encrypt( byte[] data, byte[] key ) throws Exception
		{
			Cipher cipher = newCipher();
			// The IV is one block long, 8 bytes for DESede and 16 for AES, and a fresh random IV
			// is drawn on each call.
			byte[] iv = new byte[ cipher.getBlockSize() ];
			new SecureRandom().nextBytes( iv );
			cipher.init( Cipher.ENCRYPT_MODE, new SecretKeySpec( key, name ), new IvParameterSpec( iv ) );
			byte[] encrypted = cipher.doFinal( data );
			// The output is the IV followed by the cipher text. ISO 10126 padding always adds at
			// least one byte, so 20 bytes of data become 32 bytes of AES cipher text and 48 bytes
			// in all.
			byte[] result = new byte[ iv.length + encrypted.length ];
			System.arraycopy( iv, 0, result, 0, iv.length );
			System.arraycopy( encrypted, 0, result, iv.length, encrypted.length );
			return result;
		}

		public byte[] decrypt( byte[] cipherData, byte[] key ) throws Exception
		{
			Cipher cipher = newCipher();
			int size = cipher.getBlockSize();
			// decrypt reverses this layout: the first block is read as the IV and only the rest is
			// deciphered.
			cipher.init( Cipher.DECRYPT_MODE, new SecretKeySpec( key, name ), new IvParameterSpec( cipherData, 0, size ) );
			return cipher.doFinal( cipherData, size, cipherData.length - size );
		}

		private Cipher newCipher() throws Exception
		{
			return Cipher.getInstance( name + "/CBC/ISO10126Padding" );
		}
	}
}
