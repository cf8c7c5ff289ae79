/*
 * Performs symmetric XML Encryption on a DOM tree and reverses it. addSymmetricEncryption
 * canonicalizes the nodes a spec's reference selects and swaps them for an EncryptedData holding
 * the algorithm, the key name and the Base64 cipher text; it restores them if encryption fails.
 * decryptAndReplace validates the EncryptedData a same-document URI names and reads its algorithm,
 * key name and cipher value. It looks the key up in a realm, decrypts, and parses the plain text
 * back into nodes that take the EncryptedData's place. Both entry points require a prior
 * successful enable(), whose static state is shared by the whole process.
 */
package electric.soap.security.encryption.xml;

import electric.glue.IGLUELoggingConstants;
import electric.security.IRealm;
import electric.soap.security.encryption.xml.crypto.EncryptionAlgorithms;
import electric.soap.security.encryption.xml.crypto.IEncryptionAlgorithm;
import electric.soap.security.signature.xml.ElementReference;
import electric.soap.security.util.SecurityXPathFactory;
import electric.util.license.Enabler;
import electric.util.license.LicensingException;
import electric.util.log.Log;
import electric.util.string.Base64;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.IXPath;
import electric.xml.Node;
import electric.xml.Nodes;
import electric.xml.Parent;
import electric.xml.Text;
import electric.xml.canonical.ExclusiveCanonicalizer;
import electric.xml.xpath.NodeSet;

/**
* This class performs the actual encryption operations.
**/

public class XMLEncryptionProcessor
	implements IXMLEncryptionConstants, IGLUELoggingConstants
{
	/**
	 * enabled is set only by a successful enable() and cleared by disable(). allowEnable turns
	 * false on disable() and is never set back to true, so disabling lasts for the life of the
	 * process.
	 */
	private static boolean enabled = false;
	private static boolean allowEnable = true;
	
	/**
	 * Returns null with the tree unchanged when the spec has no reference or the reference selects
	 * no nodes; otherwise it returns the inserted EncryptedData or throws.
	 */
	public static Element addSymmetricEncryption( Element root, String prefix, XMLEncryption encryption )
		throws Exception
	{
		if ( !isEnabled() )
			throw new LicensingException( "XML-Encryption" );

		// allow for non encryption references
		ElementReference reference = encryption.getReference();
		if ( reference == null )
			return null;

		NodeSet list = SecurityXPathFactory.getSimplePath( root, reference );
		if ( list.getLength() == 0 )
			return null;

		NodeSet referenceNodes = getReferenceNodes( list );
		// Canonicalization runs before any node is detached, while the selected nodes still sit in
		// the tree under root.
		byte[] content = new ExclusiveCanonicalizer().canonicalize( referenceNodes, root );

		NodeSet nodes = new NodeSet();

		// encrypted data, replaces the referenced nodes
		Element encryptedData = new Element( prefix, "EncryptedData", "http://www.w3.org/2001/04/xmlenc#" );

		// move in place of the first item in the NodeList
		Node firstNode  = (Node)list.item( 0 );
		Node parentNode = (Node)firstNode.getParentNode();

		// place the EncryptedData element where first node is
		parentNode.insertBefore( encryptedData, firstNode );


		// remove the reference nodes that share the parent of the first node
		for ( int i=0; i<list.getLength(); i++ )
		{
			Node child = (Node)list.item( i );
			if ( parentNode == (Node)child.getParentNode() )
				nodes.add( (Node)parentNode.removeChild( child ) );
		}


		// EncryptionMethod
		Element encryptionMethod = new Element( prefix, "EncryptionMethod", "http://www.w3.org/2001/04/xmlenc#" );
		encryptedData.addElement( encryptionMethod );
		// A null algorithm defaults to the Triple DES CBC identifier, the same default encrypt()
		// applies, so the advertised method matches the cipher actually used.
		String algorithm = encryption.getAlgorithm();
		if ( algorithm == null )
			algorithm = "http://www.w3.org/2001/04/xmlenc#tripledes-cbc";

		encryptionMethod.setAttribute( "Algorithm", algorithm );

		// KeyInfo
		Element keyInfo = new Element( "ds", "KeyInfo", "http://www.w3.org/2000/09/xmldsig#" );
		// The ds prefix is declared on EncryptedData itself, so KeyInfo and KeyName resolve it
		// within that element.
		encryptedData.setAttributeNS( "xmlns", "xmlns:ds", "http://www.w3.org/2000/09/xmldsig#" );
		encryptedData.addElement( keyInfo );

		// KeyName
		Element keyName = new Element( "ds", "KeyName", "http://www.w3.org/2000/09/xmldsig#" );
		keyName.setText( encryption.getKeyName() );
		keyInfo.addElement( keyName );

		// CipherData
		Element cipherData = new Element( prefix, "CipherData", "http://www.w3.org/2001/04/xmlenc#" );
		encryptedData.addElement( cipherData );

		// CipherValue
		Element cipherValue = new Element( prefix, "CipherValue", "http://www.w3.org/2001/04/xmlenc#" );
		cipherData.addChild( cipherValue );

		// On failure the detached nodes are put back in list order before the EncryptedData, which
		// is then removed, and an exception is thrown. This way the caller never sends a
		// half-built element or unencrypted content in its place.
		if ( encrypt( encryption, content, cipherValue ) )
			return encryptedData;

		// restore the removed nodes in place of the EncryptedData element
		for ( int i=0; i<nodes.getLength(); i++ )
			parentNode.insertBefore( (Node)nodes.item( i ), encryptedData );
		parentNode.removeChild( encryptedData );

		// the content must not go out in clear
		throw new SecurityException( "XML-Encryption: could not encrypt " + reference.getPath() );
	}


	/**
	* Returns a NodeSet of nodes to be canonicalized and then encrypted
	**/
	private static NodeSet getReferenceNodes( NodeSet nodeSet )
	{
		NodeSet nodes = new NodeSet();
		
		for ( int i=0; i<nodeSet.getLength(); i++ )
		{
			Node node = (Node)nodeSet.item( i );

			// add normal node
			nodes.add( node );

			// add subnodes, including namespaces and attributes
			Nodes subnodes = SecurityXPathFactory.createXPath( "(.//. | .//@* | .//namespace::*)" ).getNodes( node );
			nodes.add( new NodeSet( subnodes ) );	
		}
		
		return nodes;
	}


	/**
	* Encrypts the content into the cipher value, returns false on failure.
	**/
	private static boolean encrypt( XMLEncryption encryption, byte[] content, Element cipherValue )
	{
		try
		{
			String algorithm = encryption.getAlgorithm();
			if ( algorithm == null )
				algorithm = "http://www.w3.org/2001/04/xmlenc#tripledes-cbc";

			IEncryptionAlgorithm cipher = EncryptionAlgorithms.getEncryptionAlgorithm( algorithm );
			// Any exception from the algorithm lookup or the cipher is logged and becomes false,
			// which makes addSymmetricEncryption restore the tree and throw.
			content = cipher.encrypt( content, encryption.getSecretKeyBytes() );

			// set the encrypted XML document canonicalized
			cipherValue.setText( Base64.toBase64( content ) );
		}
		catch ( Exception exception )
		{
			if ( Log.isLogging( SECURITY_DETAIL_EVENT ) )
				Log.log( SECURITY_DETAIL_EVENT, "problem with encryption"+exception );
			return false;
		}

		return true;
	}
	
	
	/**
	 * Each check logs and returns false without touching the document. The spec is filled in step
	 * by step, so after a failure it may already hold the key name or realm. Only after a
	 * successful decrypt are the nodes stored on the spec and swapped into the tree.
	 */
	public static boolean decryptAndReplace( Document document, XMLEncryption encryption, IRealm realm, String uri )
	{
		if ( !isEnabled() )
			throw new LicensingException( "XML-Encryption" );

		// uri identifies the EncryptedData to use
		
		// get and validate the encrypted data element
		Element encryptedData = getEncryptedDataElement( document, uri );
		if ( encryptedData == null )
			return false;

		// get data encryption algorithm
		IEncryptionAlgorithm algorithm = getEncryptionAlgorithm( encryptedData );
		if ( algorithm == null )
			return false;

		// get the key name
		String keyName = getSecretKeyName( encryptedData );
		if ( keyName == null )
			return false;
		encryption.setKeyName( keyName );

		// get the secret key string
		String key = getSecretKeyString( keyName, realm );
		if ( key == null )
			return false;
		encryption.setRealm( realm );

		// get the cipher data
		byte[] cipherData = getCipherData( encryptedData );
		if ( cipherData == null )
			return false;

		// get the decrypted cipher text 
		String plainText = decipher( key, algorithm, cipherData, "UTF8" );
		if ( plainText == null )
			return false;
			
		// allow body and below to be encrypted
		NodeSet nodes = stringToNodes( plainText );
		encryption.setDecryptedNodes( nodes );

		// build DOM structure, replace EncryptedData with DOM
		return replaceEncryptedData( encryptedData, nodes );
	}
	

	/**
	 * Accepts only #id references whose target is an element named EncryptedData in the XML
	 * Encryption namespace; for example, #electric-id-abc must name such an element or null is
	 * returned.
	 */
	private static Element getEncryptedDataElement( Document document, String uri )
	{
		if ( !uri.startsWith( "#" ) )
		{
			if ( Log.isLogging( SECURITY_DEBUG_EVENT ) )
				Log.log( SECURITY_DEBUG_EVENT, "xml encryption processor, data reference uri is not a same-document reference: "+uri );
			return null;
		}

		Element element = dereferenceURI( document, uri );
		if ( element == null )
		{
			if ( Log.isLogging( SECURITY_DEBUG_EVENT ) )
				Log.log( SECURITY_DEBUG_EVENT, "xml encryption processor, referenced element not found: "+uri );
			return null;
		}

		if ( !element.getLocalName().equals( "EncryptedData" ) )
		{
			if ( Log.isLogging( SECURITY_DEBUG_EVENT ) )
				Log.log( SECURITY_DEBUG_EVENT, "xml encryption processor, referenced element not encrypted data: "+uri );
			return null;
		}

		String namespace = element.getNamespace();
		if ( !"http://www.w3.org/2001/04/xmlenc#".equals( namespace ) )
		{
			if ( Log.isLogging( SECURITY_DEBUG_EVENT ) )
				Log.log( SECURITY_DEBUG_EVENT, "xml encryption processor, referenced element not encrypted data wrong namespace:"+namespace );
			return null;
		}

		return element;
	}


	/**
	* For dereferencing the Id in the spec. requires wsu from WSSE spec.
	**/
	public static Element dereferenceURI( Parent element, String uri )
	{
		Element valid;

		// strip off any leading '#'
		String id = null;
		if ( uri.startsWith( "#" ) )
		{
			id = uri.substring( 1 );
			String literal = toXPathLiteral( id );
			if ( literal == null )
				return element.getElementWithId( id );
			uri = "//*[@wsu:Id="+literal+"]";
		}

		IXPath xpath = SecurityXPathFactory.createXPath( uri );
		xpath.setNamespace( "wsu", "http://schemas.xmlsoap.org/ws/2002/07/utility" );

		// use attribute wsu:Id
		valid = xpath.getElement( element );
		if ( valid != null )
			return valid;

		// use attribute Id
		return element.getElementWithId( id );
	}


	/**
	* Returns the value as an XPath string literal, or null if it cannot be quoted.
	**/
	private static String toXPathLiteral( String value )
	{
		// XPath 1.0 literals have no escape syntax, so the quote kind missing from the value is
		// used; for example, a"b becomes 'a"b'.
		if ( value.indexOf( '"' ) < 0 )
			return '"' + value + '"';
		if ( value.indexOf( '\'' ) < 0 )
			return '\'' + value + '\'';
		return null;
	}


	/**
	 * Returns null after logging when EncryptionMethod or its Algorithm attribute is missing, or
	 * when no cipher is registered for that identifier.
	 */
	private static IEncryptionAlgorithm getEncryptionAlgorithm( Element encryptedData )
	{
		Element method = encryptedData.getElement( "http://www.w3.org/2001/04/xmlenc#", "EncryptionMethod" );
		if ( method == null )
		{
			if ( Log.isLogging( SECURITY_DEBUG_EVENT) )
				Log.log( SECURITY_DETAIL_EVENT, "xml encryption processor, encryption method not found" );
			return null;
		}

		String algorithm = method.getAttribute( "Algorithm" );
		if ( algorithm == null )
		{
			if ( Log.isLogging( SECURITY_DEBUG_EVENT) )
				Log.log( SECURITY_DETAIL_EVENT, "xml encryption processor, encryption algorithm attribute not found" );
			return null;
		}

		IEncryptionAlgorithm cipher = EncryptionAlgorithms.getEncryptionAlgorithm( algorithm );
		if ( cipher == null )
		{
			if ( Log.isLogging( SECURITY_DEBUG_EVENT) )
				Log.log( SECURITY_DETAIL_EVENT, "xml encryption processor, decryptor not found: " + algorithm );
			return null;
		}

		return cipher;
	}


	/**
	 * Reads the text of the first ds:KeyName under a direct ds:KeyInfo child; an empty name counts
	 * as missing.
	 */
	private static String getSecretKeyName( Element encryptedData )
	{
		IXPath xpath = SecurityXPathFactory.createXPath( "./ds:KeyInfo/ds:KeyName" );
		xpath.setNamespace( "ds", "http://www.w3.org/2000/09/xmldsig#" );

		Element keyInfo = xpath.getElement( encryptedData );
		if ( keyInfo == null )
		{
			if ( Log.isLogging( SECURITY_DEBUG_EVENT ) )
				Log.log( SECURITY_DEBUG_EVENT, "xml encryption processor, bad keyinfo, no key name found" );
			return null;
		}

		String keyName = keyInfo.getString();
		if ( keyName.length() == 0 )
		{
			if ( Log.isLogging( SECURITY_DEBUG_EVENT ) )
				Log.log( SECURITY_DEBUG_EVENT, "xml encryption processor, bad keyinfo, key name empty" );
			return null;
		}

		return keyName;
	}


	/**
	* Returns the secret key stored in the realm under the key name, or null if not found.
	**/
	private static String getSecretKeyString( String keyName, IRealm realm )
	{
		// look up the secret key in the realm
		String password = realm.getPassword( keyName );
		if ( password == null )
		{
			if ( Log.isLogging( SECURITY_DEBUG_EVENT ) )
				Log.log( SECURITY_DEBUG_EVENT, "xml encryption processor, secret key not found:"+keyName+'/'+realm.getName() );
			return null;
		}

		return password;
	}


	/**
	 * CipherData and CipherValue must both be direct children in the XML Encryption namespace, and
	 * the CipherValue text must be non-empty before it is Base64 decoded.
	 */
	private static byte[] getCipherData( Element encryptedData )
	{
		Parent cipherData = encryptedData.getElement( "http://www.w3.org/2001/04/xmlenc#", "CipherData" );
		if ( cipherData == null )
		{
			if ( Log.isLogging( SECURITY_DEBUG_EVENT ) )
				Log.log( SECURITY_DEBUG_EVENT, "xml encryption processor, cipher data element not found" );
			return null;
		}

		Element cipherValue = cipherData.getElement( "http://www.w3.org/2001/04/xmlenc#", "CipherValue" );
		if ( cipherValue == null )
		{
			if ( Log.isLogging( SECURITY_DEBUG_EVENT ) )
				Log.log( SECURITY_DEBUG_EVENT, "xml encryption processor, cipher value element not found" );
			return null;
		}

		String cipherDataString = cipherValue.getString();
		if ( cipherDataString.length() == 0 )
		{
			if ( Log.isLogging( SECURITY_DEBUG_EVENT ) )
				Log.log( SECURITY_DEBUG_EVENT, "xml encryption processor, cipher value string empty" );
			return null;
		}

		return Base64.fromBase64( cipherDataString );
	}

	
	/**
	* Decrypts the cipher data with the base64 encoded secret key, returns null on failure.
	**/
	private static String decipher( String secretKeyString, IEncryptionAlgorithm algorithm, byte[] cipherData, String encoding )
	{
		byte[] plainText = null;
		try
		{
			// The key string is Base64 decoded on each call. An algorithm that returns null and
			// any thrown exception, such as malformed Base64 or an unknown encoding name, take the
			// same null path.
			if ( ( plainText = algorithm.decrypt( cipherData, Base64.fromBase64( secretKeyString ) ) ) == null )
			{
				if ( Log.isLogging( SECURITY_DEBUG_EVENT ) )
					Log.log( SECURITY_DETAIL_EVENT, "xml encryption processor, decipher failed" );
				return null;
			}

			return new String( plainText, encoding );
		}
		catch ( Exception exception )
		{
			if ( Log.isLogging( SECURITY_DETAIL_EVENT ) )
				Log.log( SECURITY_DETAIL_EVENT, "xml encryption processor, decipher failed" );
			return null;
		}
	}


	/**
	 * Wraps the plain text in a root element so that several sibling elements or mixed text parse
	 * as one document, then returns the root's children. If parsing fails, the whole plain text
	 * becomes a single text node, so non-XML content still replaces the EncryptedData.
	 */
	private static NodeSet stringToNodes( String plainText )
	{
		NodeSet nodes = new NodeSet();

		// allow body and below to be encrypted
		try
		{
			String fragment = "<root>"+plainText+"</root>";
			Document document = new Document( fragment );
			Element element = document.getRoot();
			Nodes children = element.getChildren();
			while ( children.hasMoreElements() )
				nodes.add( children.nextNode() );
		}
		catch ( Throwable t )
		{
			// could not be wrapped, so treat it as a text node
			nodes.add( new Text( plainText ) );
		}

		return nodes;
	}

	
	/**
	 * Inserts the nodes in order before the EncryptedData and then removes it, so the decrypted
	 * content takes its exact position. Any exception, for example when the parent is not an
	 * Element, is logged and gives false.
	 */
	private static boolean replaceEncryptedData( Element encryptedData, NodeSet nodes )
	{
		try
		{
			// insert the decrypted nodes before the EncryptedData, then remove it
			Parent parent = (Element)encryptedData.getParent();
			for ( int i=0; i<nodes.getLength(); i++ )
				parent.insertBefore( nodes.item( i ), encryptedData );

			parent.removeChild( encryptedData );

			return true;
		}
		catch ( Exception exception )
		{
			if ( Log.isLogging( SECURITY_DEBUG_EVENT ) )
				Log.log( SECURITY_DETAIL_EVENT, "ReferenceListHandler.handle():problem with cipher" );
			if ( Log.isLogging( EXCEPTION_EVENT ) )
				Log.log( EXCEPTION_EVENT, "ReferenceListHandler.handle():problem with cipher", exception );
			return false;
		}
	}


	/**
	* Enables XML-Encryption, unless it has been disabled.
	**/
	public static void enable()
	{
		// A second call after success does nothing, and a call after disable throws. enabled takes
		// whatever Enabler.enable() returns, so a false result leaves both entry points throwing
		// LicensingException.
		if ( enabled )
			return;
		if ( !allowEnable )
			throw new IllegalStateException( "XML-Encryption cannot be enabled once it is disabled" );
		enabled = Enabler.enable();
	}


	/**
	* Returns whether XML-Encryption is enabled.
	**/
	public final static boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Turns encryption off for the whole process, blocks every later enable, and always logs a
	 * warning.
	 */
	public static void disable()
	{
		enabled = false;
		allowEnable = false;

		Log.log( IGLUELoggingConstants.WARNING_EVENT, "XML-Encryption disabled" );
	}

}
