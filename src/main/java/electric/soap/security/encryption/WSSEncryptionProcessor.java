/*
 * Builds the WS-Security encryption parts of outgoing SOAP messages and drives decryption of
 * incoming ones. On the way out, addEncryptionCertificates adds one X.509 token for each distinct
 * certificate in the context's encryption list. addEncryptions then encrypts each listed
 * WSSEncryption and records it in an xenc:ReferenceList under the Security element. On the way in,
 * decrypt collects the EncryptionGuard objects and picks a realm. It then hands every
 * wsse:Security element to WSSReferenceListHandler and appends the recovered specs to the caller's
 * Vector.
 */
package electric.soap.security.encryption;

import electric.security.IRealm;
import electric.soap.ISOAPConstants;
import electric.soap.SOAPMessage;
import electric.soap.security.IWSSConstants;
import electric.soap.security.WSSContext;
import electric.soap.security.encryption.xml.IXMLEncryptionConstants;
import electric.soap.security.encryption.xml.XMLEncryptionProcessor;
import electric.soap.security.guards.EncryptionGuard;
import electric.soap.security.tokens.SecurityToken;
import electric.soap.security.tokens.SecurityTokenProcessor;
import electric.soap.security.tokens.X509v3SecurityToken;
import electric.soap.security.util.SecurityXPathFactory;
import electric.util.UUID;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.IXMLConstants;
import electric.xml.IXPath;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* Adds encryptions to outgoing messages and decrypts incoming ones.
**/

public class WSSEncryptionProcessor
	implements IWSSConstants, IXMLConstants, ISOAPConstants, IXMLEncryptionConstants
{

	/**
	 * Fallback realm for decrypt when the first guard's spec has no realm; it is static, so all
	 * instances share it.
	 */
	static private IRealm defaultRealm;	
	private SecurityTokenProcessor tokenProcessor;

	public WSSEncryptionProcessor( SecurityTokenProcessor tokenProcessor )
	{
		this.tokenProcessor = tokenProcessor;
	}
	
	
	/**
	 * The certs table maps each certificate to its token id and belongs to the caller, so a
	 * certificate already present, from this call or an earlier one, never gets a second token.
	 */
	public void addEncryptionCertificates( SOAPMessage message, WSSContext context, Element securityElement, Hashtable certs )
	{
		Vector encryptions = context.out.getEncryptions();
		for ( int i=0; i<encryptions.size(); i++ )
		{
			WSSEncryption encryption = (WSSEncryption)encryptions.elementAt( i );
			X509Certificate cert = encryption.getCertificate();
			if ( cert != null && !certs.containsKey( cert ) )
			{
				SecurityToken token = new X509v3SecurityToken( cert );
				String id = tokenProcessor.addToken( message, context, securityElement, token );
				token.setId( id );
				certs.put( cert, id );
			}
		}
	}
	
	
	/**
	* Creates a ReferenceList element, declaring the xenc prefix if no prefix is given.
	**/
	public static Element createReferenceList( String prefix )
	{
		Element referenceList = null;
		if ( prefix == null )
		{
			referenceList = new Element( "xenc", "ReferenceList", "http://www.w3.org/2001/04/xmlenc#" );
			referenceList.setAttributeNS( "xmlns", "xmlns:xenc", "http://www.w3.org/2001/04/xmlenc#" );
		}
		else
			referenceList = new Element( prefix, "ReferenceList", "http://www.w3.org/2001/04/xmlenc#" );

		return referenceList;
	}


	public void addEncryptions( SOAPMessage message, WSSContext context, Element securityElement, Hashtable certs )
		throws Exception
	{		
		Vector encryptions = context.out.getEncryptions();

		if ( encryptions.size() > 0 )
		{
			// encrypt each requested part.
			for ( int i=0; i<encryptions.size(); i++ )
				addEncryption( message, securityElement, context, (WSSEncryption)encryptions.elementAt( i ), certs );
		}
	}

	
	/**
	 * Specs whose secret key bytes are null are skipped without error, so nothing is encrypted for
	 * them.
	 */
	public void addEncryption( SOAPMessage message, Element securityElement, WSSContext context, WSSEncryption encryption, Hashtable certs )
		throws Exception
	{
		// only symmetric encryption is supported
		if ( encryption.getSecretKeyBytes() != null )
			addSymmetricEncryption( message, securityElement, context, encryption, certs );
	}



	/**
	 * Reuses an existing ReferenceList under the Security element, otherwise creates one using
	 * whatever prefix the Security element binds to the XML Encryption namespace. If the spec has
	 * no reference or matches no nodes, it returns before the list is touched. The EncryptedData
	 * gets an Id of electric-id plus a fresh UUID key, and the DataReference points at it with URI
	 * #id; WSSReferenceListHandler later follows that URI to find it.
	 */
	public void addSymmetricEncryption( SOAPMessage message, Element securityElement, WSSContext context, WSSEncryption encryption,  Hashtable certs )
		throws Exception
	{
		Element referenceList = securityElement.getElement( "http://www.w3.org/2001/04/xmlenc#", "ReferenceList" );

		String prefix = securityElement.getPrefix( "http://www.w3.org/2001/04/xmlenc#" );
		if ( referenceList == null )
			referenceList = createReferenceList( prefix );

		Element encryptedData = XMLEncryptionProcessor.addSymmetricEncryption( message.getRoot(), prefix, encryption );
		if ( encryptedData == null )
			return;
			
		Element dataReference = new Element( prefix, "DataReference", "http://www.w3.org/2001/04/xmlenc#" );
		referenceList.addElement( dataReference );

		// create an id for the EncryptedData
		String key = new UUID().getKey();
		String encDataId = "electric-id-" + key;

		// declare the xenc prefix explicitly on the data reference
		if ( referenceList.getPrefix( "http://schemas.xmlsoap.org/ws/2002/07/utility" ) == null )
		{
			dataReference.setAttributeNS( "xmlns", "xmlns:xenc", "http://www.w3.org/2001/04/xmlenc#" );
		}

		dataReference.setAttribute( "URI", "#" + encDataId );
		referenceList.addElement( dataReference );

		// set the Id for the EncryptedData
		encryptedData.setAttribute( "Id", encDataId );

		// finally add the ReferenceList
		securityElement.addElement( referenceList );
	}


	/**
	 * Keeps only the EncryptionGuard instances, in enumeration order; the enumeration is used up
	 * by this call.
	 */
	public Vector getEncrytionGuards( Enumeration iterator )
	{	
		Vector guards = new Vector();
		while ( iterator.hasMoreElements() )
		{
			Object object = iterator.nextElement();
			if ( object instanceof EncryptionGuard )
				guards.addElement( object );
		}

		return guards;
	}



	/**
	 * Does nothing unless at least one EncryptionGuard is present. Only the first guard's spec
	 * supplies the realm, and that realm is used for every Security element.
	 */
	public void decrypt( SOAPMessage message, Vector encryptions, Enumeration iterator )
	{
		Vector guards = getEncrytionGuards( iterator );
		if ( guards.size() == 0 )
			return;

		IRealm realm = ((EncryptionGuard)guards.elementAt( 0 )).getEncryptionSpec().getRealm();
		if ( realm == null )
			realm = defaultRealm;


		Element envelope = message.getEnvelope();

		// Matches wsse:Security elements at any depth in the envelope, not just in the header.
		IXPath xpath = SecurityXPathFactory.createXPath( "//wsse:Security" );
		xpath.setNamespace( "wsse", "http://schemas.xmlsoap.org/ws/2002/07/secext" );
		Elements elements = xpath.getElements( envelope );

		while ( elements.hasMoreElements() )
			decrypt( envelope, elements.next(), realm, encryptions );
	}


	/**
	 * A Security element with no ReferenceList, or one whose decryption fails, adds nothing to
	 * encryptions.
	 */
	private static void decrypt( Element envelope, Element securityElement, IRealm realm, Vector encryptions )
	{
		// right now only reference list handling is supported
		WSSEncryption encryption = new WSSReferenceListHandler().handle( envelope, securityElement, realm );
		if ( encryption != null )
			encryptions.addElement( encryption );
	}
}
