/*
 * Checks that the verified signatures covered everything a signature template requires. authorize
 * evaluates each verified signature's references against this message to get nodes and pools them.
 * It then requires every node of every template reference to be in that pool. covers is shared
 * with EncryptionGuard.
 */
package electric.soap.security.guards;

import electric.glue.IGLUELoggingConstants;
import electric.soap.SOAPMessage;
import electric.soap.security.signature.WSSSignature;
import electric.soap.security.signature.xml.ElementReference;
import electric.soap.security.util.SecurityXPathFactory;
import electric.util.log.Log;
import electric.xml.Element;
import electric.xml.Node;
import electric.xml.xpath.NodeSet;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Authorizes a message only if every element the references of the signature template select
 * is covered by a verified signature.
 */
public class SignatureGuard implements IWSSGuard, IGLUELoggingConstants
{
	private WSSSignature signature;

	public SignatureGuard( WSSSignature signature )
	{
		this.signature = signature;
	}

	public boolean authorize( SOAPMessage message, Vector signatures, Vector decryptions, Vector authenticatedPrincipals, Vector authorizedPrincipals )
	{
		Element root = message.getRoot();
		NodeSet signed = new NodeSet();
		// The references of a verified signature are paths, so they are evaluated from the root to
		// get nodes that can be compared with the template's nodes.
		for ( int i = 0; i < signatures.size(); i++ )
			for ( Enumeration references = ((WSSSignature)signatures.elementAt( i )).getReferences(); references.hasMoreElements(); )
				signed.add( SecurityXPathFactory.getSimplePath( root, (ElementReference)references.nextElement() ) );

		for ( Enumeration references = signature.getReferences(); references.hasMoreElements(); )
			if ( !covers( signed, root, (ElementReference)references.nextElement() ) )
			{
				if ( Log.isLogging( SECURITY_EVENT ) )
					Log.log( SECURITY_EVENT, "signature authorization failed" );

				return false;
			}

		return true;
	}

	/**
	 * True if the reference selects at least one node from root and nodes holds them all.
	 */
	static boolean covers( NodeSet nodes, Element root, ElementReference reference )
	{
		NodeSet required = SecurityXPathFactory.getSimplePath( root, reference );
		for ( int i = 0; i < required.getLength(); i++ )
			if ( !nodes.contains( (Node)required.item( i ) ) )
				return false;

		// A reference that selects nothing fails, so a missing element cannot pass. Example: the
		// path selects two nodes and nodes holds only one of them, giving false; if it holds both,
		// the result is true.
		return required.getLength() > 0;
	}
}
