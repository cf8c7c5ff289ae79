/*
 * Keeps a process-wide registry of named WSSEncryption specs in one static Hashtable shared by
 * every instance and thread. A spec is stored with addEncryptionSpec and fetched with
 * findEncryptionSpec. The String constructor looks up a stored spec and copies its reference,
 * realm, user name, secret key bytes and algorithm into the new object. Reassigning a field on the
 * new object leaves the stored spec alone, but the secret key byte array itself is the same array
 * in both.
 */
package electric.soap.security.encryption;

import electric.soap.security.IWSSConstants;
import electric.soap.security.SOAPSecurityException;
import electric.soap.security.encryption.xml.XMLEncryption;

import java.util.Hashtable;

/**
* This is the WSSE extension of XMLEncryption. It extends XMLEncryption with
* named encryption specs that can be registered with addEncryptionSpec and
* looked up again with findEncryptionSpec or the WSSEncryption(String)
* constructor.
**/

public class WSSEncryption
	extends XMLEncryption
	implements IWSSConstants
{

	/**
	 * Hashtable rejects a null name or spec with a NullPointerException, and adding under an
	 * existing name replaces the earlier spec.
	 */
	private static Hashtable encryptionSpecs = new Hashtable();


	/**
	* Default construct requiring the use of the setter methods before
	* this object can be used.
	**/
	public WSSEncryption()
	{
	}



	/**
	 * Constructs a WSSEncryption from a named spec that was added
	 * with addEncryptionSpec. The reference, realm, user name,
	 * secret key bytes and algorithm are copied from the spec.
	 *
	 * @param name the name of the encryption spec
	 * @exception SOAPSecurityException if the requested encryption
	 * cannot be found
	 **/
	public WSSEncryption( String name )
		throws SOAPSecurityException
	{
		WSSEncryption encryption = findEncryptionSpec( name );
		if ( encryption == null )
			throw new SOAPSecurityException( "WSSEncryption.WSSEncryption():'" + name + "' not found" );

		init( encryption );
	}


	private void init( WSSEncryption encryption )

	{
		reference  = encryption.reference;
		realm      = encryption.realm;
		userName   = encryption.userName;
		secretKeyBytes = encryption.secretKeyBytes;
		algorithm  = encryption.algorithm;
	}


	/**
	* Adds a encryption spec.
	*
	* @param name the name of the encryption
	* @param encryption the encryption to be added
	**/
	public static void addEncryptionSpec( String name, WSSEncryption encryption )
	{
		encryptionSpecs.put( name, encryption );
	}


	/**
	* Finds a encryption spec
	*
	* @param name the name of the encryption
	**/
	public static WSSEncryption findEncryptionSpec( String name )
	{
		return (WSSEncryption)encryptionSpecs.get( name );
	}

}
