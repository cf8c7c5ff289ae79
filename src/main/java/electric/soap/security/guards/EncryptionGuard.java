/*
 * Refuses a message unless decryption produced every element that the configured encryption's
 * reference selects. authorize merges the decrypted nodes of all decryptions and passes them, with
 * the message root, to SignatureGuard.covers, which also refuses a reference that matches nothing.
 */
package electric.soap.security.guards;

import electric.glue.IGLUELoggingConstants;
import electric.soap.SOAPMessage;
import electric.soap.security.encryption.WSSEncryption;
import electric.util.log.Log;
import electric.xml.xpath.NodeSet;

import java.util.Vector;

/**
 * Authorizes a message only if the elements the reference of the encryption spec selects came
 * out of a decryption. The spec's realm holds the secret keys for decrypting.
 */
public class EncryptionGuard implements IWSSGuard, IGLUELoggingConstants
{
	private WSSEncryption encryption;

	public EncryptionGuard( WSSEncryption encryption )
	{
		this.encryption = encryption;
	}

	public WSSEncryption getEncryptionSpec()
	{
		return encryption;
	}

	public boolean authorize( SOAPMessage message, Vector signatures, Vector decryptions, Vector authenticatedPrincipals, Vector authorizedPrincipals )
	{
		NodeSet decrypted = new NodeSet();
		// Every entry of decryptions is cast to WSSEncryption.
		for ( int i = 0; i < decryptions.size(); i++ )
			decrypted.add( ((WSSEncryption)decryptions.elementAt( i )).getDecryptedNodes() );

		// This guard never adds to authorizedPrincipals, whatever the outcome.
		if ( SignatureGuard.covers( decrypted, message.getRoot(), encryption.getReference() ) )
			return true;

		if ( Log.isLogging( SECURITY_EVENT ) )
			Log.log( SECURITY_EVENT, "encryption authorization failed" );

		return false;
	}
}
