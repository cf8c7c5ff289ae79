/*
 * Describes one encryption. The reference picks the elements, and the key either comes from bytes
 * set directly or is read as a realm user's Base64 password, with the key name defaulting to that
 * user name. The nodes of every decryption gather in one NodeSet.
 */
package electric.soap.security.encryption.xml;

import electric.security.IRealm;
import electric.soap.security.signature.xml.ElementReference;
import electric.util.string.Base64;
import electric.xml.xpath.NodeSet;

import java.security.cert.X509Certificate;

/**
 * What to encrypt with which secret key. The key is given as bytes, or held Base64-encoded as
 * the password of a user of a realm; the receiver finds it in its realm under the key name
 * sent with the message.
 */
public class XMLEncryption
{
	protected ElementReference reference;
	protected IRealm realm;
	protected String userName;
	protected byte[] secretKeyBytes;
	protected String algorithm;
	protected String keyName;
	/**
	 * Created empty with the object and only ever added to, so it gathers the nodes of every
	 * decrypted EncryptedData passed to setDecryptedNodes.
	 */
	protected NodeSet decryptedNodes = new NodeSet();

	public ElementReference getReference()
	{
		return reference;
	}

	public void setReference( ElementReference reference )
	{
		this.reference = reference;
	}

	public IRealm getRealm()
	{
		return realm;
	}

	public void setRealm( IRealm realm )
	{
		this.realm = realm;
	}

	/**
	 * The user of the realm whose password is the Base64 secret key.
	 */
	public void setUserName( String userName )
	{
		this.userName = userName;
	}

	/**
	 * The algorithm URI, or null for Triple DES.
	 */
	public String getAlgorithm()
	{
		return algorithm;
	}

	public void setAlgorithm( String algorithm )
	{
		this.algorithm = algorithm;
	}

	/**
	 * The name of the key, by default the user name.
	 */
	public String getKeyName()
	{
		return keyName != null ? keyName : userName;
	}

	public void setKeyName( String keyName )
	{
		this.keyName = keyName;
	}

	/**
	 * The key bytes that were set, else the decoded password of the user in the realm, or null.
	 */
	public byte[] getSecretKeyBytes()
	{
		// Bytes that were set take precedence; the realm is asked only when no bytes were set and
		// both a realm and a user name are present. Example: no bytes set, and a realm whose user
		// holds a 32-character Base64 password, give 24 key bytes.
		if ( secretKeyBytes != null || realm == null || userName == null )
			return secretKeyBytes;

		String key = realm.getPassword( userName );
		return key == null ? null : Base64.fromBase64( key );
	}

	public void setSecretKeyBytes( byte[] secretKeyBytes )
	{
		this.secretKeyBytes = secretKeyBytes;
	}

	/**
	 * Only secret keys are supported, so there is no certificate to send.
	 */
	public X509Certificate getCertificate()
	{
		return null;
	}

	/**
	 * The nodes that replaced the decrypted EncryptedData elements.
	 */
	public NodeSet getDecryptedNodes()
	{
		return decryptedNodes;
	}

	/**
	 * Adds the nodes of one decrypted EncryptedData.
	 */
	public void setDecryptedNodes( NodeSet nodes )
	{
		decryptedNodes.add( nodes );
	}
}
