/*
 * Decrypts the content that one wsse:Security element lists in its xenc:ReferenceList. handle
 * finds the list among the element's direct children and passes each DataReference URI to
 * XMLEncryptionProcessor.decryptAndReplace. All references share one WSSEncryption that gathers
 * the key name, realm and decrypted nodes. The list is removed from the Security element only
 * after every reference succeeds.
 */
package electric.soap.security.encryption;

import electric.glue.IGLUELoggingConstants;
import electric.security.IRealm;
import electric.soap.security.IWSSConstants;
import electric.soap.security.encryption.xml.IXMLEncryptionConstants;
import electric.soap.security.encryption.xml.XMLEncryptionProcessor;
import electric.soap.security.util.SecurityXPathFactory;
import electric.util.log.Log;
import electric.xml.Element;
import electric.xml.IXPath;
import electric.xml.Nodes;
import electric.xml.XPathException;

/**
* Handles a xenc:ReferenceList in a security element by decrypting
* each EncryptedData referenced by its DataReference elements.
**/

public class WSSReferenceListHandler
	implements IWSSConstants, IXMLEncryptionConstants, IGLUELoggingConstants
{

	/**
	 * Only a direct child ReferenceList is found; an XPath error is logged and treated the same as
	 * having no list.
	 */
	private Element findReferenceList( Element securityElement )
	{
		try
		{
			IXPath xpath = SecurityXPathFactory.createXPath( "./xenc:ReferenceList" );
			xpath.setNamespace( "xenc", "http://www.w3.org/2001/04/xmlenc#" );
			return xpath.getElement( securityElement );
		}
		catch ( XPathException exception )
		{
			if ( Log.isLogging( ERROR_EVENT ) )
				Log.log( ERROR_EVENT, "encryption reference list problem", exception );
		}

		return null;
	}


	/*
	 <xenc:ReferenceList
	 xmlns:xenc='http://www.w3.org/2001/04/xmlenc#'>
	 <xenc:DataReference URI='#EncDataId-22206361'
	 xmlns:ds='http://www.w3.org/2000/09/xmldsig#'
	 xmlns:soap12='http://www.w3.org/2001/12/soap-envelope'/>
	 </xenc:ReferenceList>
	*/
	public WSSEncryption handle( Element envelope, Element securityElement, IRealm realm )
	{
		// Returns null if there is no list or any reference fails. References processed before a
		// failing one stay decrypted in the document, and in that case the list is left in place.
		WSSEncryption encryption = new WSSEncryption();

		// check that it is a referenceList encryption
		Element referenceList = findReferenceList( securityElement );
		if ( referenceList == null )
			return null;

		// now process the URIs of the DataReference elements
		IXPath xpath = SecurityXPathFactory.createXPath( "./xenc:DataReference" );
		xpath.setNamespace( "xenc", "http://www.w3.org/2001/04/xmlenc#" );
		Nodes references = xpath.getElements( referenceList );
		while ( references.hasMoreElements() )
		{
			if ( processDataReference( envelope, (Element)references.nextElement(), realm, encryption ) == false )
				return null;
		}

		// clean up
		referenceList.getParentElement().removeChild( referenceList );

		return encryption;
	}



	/**
	 * A DataReference without a URI attribute fails the whole list. The envelope's owning document
	 * is searched, so the EncryptedData may sit anywhere in it, for example in the body.
	 */
	private boolean processDataReference( Element envelope, Element dataReference, IRealm realm, WSSEncryption encryption )
	{
		String uri = dataReference.getAttribute( "URI" );
		if ( uri == null )
		{
			if ( Log.isLogging( SECURITY_DEBUG_EVENT ) )
				Log.log( SECURITY_DEBUG_EVENT, "encryption reference list, no uri attribute on data reference" );

			return false;
		}

		// decryption operates on the whole document
		return XMLEncryptionProcessor.decryptAndReplace( envelope.getDocument(), encryption, realm, uri );
	}

}
