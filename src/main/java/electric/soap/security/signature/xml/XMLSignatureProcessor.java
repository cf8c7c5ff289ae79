/*
 * Signs and verifies ds:Signature elements. addSignature resolves references to elements and gives
 * them URIs. It then builds SignedInfo with one SHA-1 digest per element, attaches the Signature
 * to the parent and signs the canonical SignedInfo. verifySignature works the other way: it checks
 * the signature value first and then every reference digest. Both methods look up canonicalizers
 * and signature algorithms in two process-wide Hashtables, filled by the static block and the add
 * methods, and both let only XMLSignatureException out.
 */
package electric.soap.security.signature.xml;

import electric.soap.security.tokens.SecurityToken;
import electric.soap.security.tokens.X509v3SecurityToken;
import electric.soap.security.util.SecurityXPathFactory;
import electric.util.string.Base64;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.canonical.ExclusiveCanonicalizer;
import electric.xml.canonical.ICanonicalizer;
import electric.xml.xpath.NodeSet;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Makes and verifies XML signatures (ds:Signature) over elements of a document, with SHA-1
 * digests. Canonicalizers and signature algorithms are found by URI: exclusive canonicalization,
 * RSA-SHA1 and DSA-SHA1 are built in, more are added by the configuration.
 */
public final class XMLSignatureProcessor implements IXMLSignatureConstants
{
  /**
   * Keyed by algorithm URI; adding a URI that is already present replaces its entry for all later
   * calls.
   */
  private static Hashtable canonicalizers = new Hashtable();
  private static Hashtable signatureAlgorithms = new Hashtable();

  static
  {
    addCanonicalizer( EXCLUSIVE_C14N, new ExclusiveCanonicalizer() );
    addSignatureAlgorithm( RSA_SHA1, new JCASignature( "SHA1withRSA" ) );
    // With the P1363 variant the DSA value is r and s concatenated, as XML Signature writes it,
    // rather than DER.
    addSignatureAlgorithm( DSA_SHA1, new JCASignature( "SHA1withDSAinP1363Format" ) );
  }

  public static void addCanonicalizer( String uri, ICanonicalizer canonicalizer )
  {
    canonicalizers.put( uri, canonicalizer );
  }

  public static void addSignatureAlgorithm( String uri, ISignatureAlgorithm algorithm )
  {
    signatureAlgorithms.put( uri, algorithm );
  }

  /**
   * Signs the elements the references of the signature select in the document and adds the
   * ds:Signature to parent. The method is the signature's, else RSA-SHA1 or DSA-SHA1 after the
   * private key.
   *
   * @return the Signature element
   */
  public static Element addSignature( Document document, XMLSignature signature, Element parent, IReferenceProcessor referenceProcessor, IKeyInfoProcessor keyInfoProcessor )
    throws XMLSignatureException
  {
    try
    {
      // give every element its URI before any digest, as an id may be added inside another
      Vector elements = new Vector();
      Vector uris = new Vector();
      // One reference may select several elements, and each one becomes its own ds:Reference; a
      // reference that selects nothing adds none.
      for( int i = 0; i < signature.references.size(); i++ )
      {
        // Paths are evaluated from the document root, not from parent.
        NodeSet nodes = SecurityXPathFactory.getSimplePath( document.getRoot(), (ElementReference)signature.references.elementAt( i ) );
        for( int j = 0; j < nodes.getLength(); j++ )
        {
          elements.addElement( nodes.item( j ) );
          uris.addElement( referenceProcessor.getURI( (Element)nodes.item( j ) ) );
        }
      }

      Element signatureElement = new Element( DS_PREFIX, "Signature", DS_NAMESPACE );
      Element signedInfo = signatureElement.addElement( DS_PREFIX, "SignedInfo" );
      signedInfo.addElement( DS_PREFIX, "CanonicalizationMethod" ).setAttribute( "Algorithm", EXCLUSIVE_C14N );
      String method = signature.signatureMethod;
      // Example: a private key whose algorithm is "DSA" gets dsa-sha1; any other key, such as
      // "RSA", gets rsa-sha1.
      if( method == null )
        method = "DSA".equals( signature.privateKey.getAlgorithm() ) ? DSA_SHA1 : RSA_SHA1;

      signedInfo.addElement( DS_PREFIX, "SignatureMethod" ).setAttribute( "Algorithm", method );
      for( int i = 0; i < elements.size(); i++ )
      {
        Element reference = signedInfo.addElement( DS_PREFIX, "Reference" );
        reference.setAttribute( "URI", (String)uris.elementAt( i ) );
        reference.addElement( DS_PREFIX, "Transforms" ).addElement( DS_PREFIX, "Transform" ).setAttribute( "Algorithm", EXCLUSIVE_C14N );
        reference.addElement( DS_PREFIX, "DigestMethod" ).setAttribute( "Algorithm", SHA1 );
        // SHA-1 gives 20 bytes, which Base64 writes as 28 characters ending in one "=".
        reference.addElement( DS_PREFIX, "DigestValue" ).setText( Base64.toBase64( digest( EXCLUSIVE_C14N, (Element)elements.elementAt( i ) ) ) );
      }

      // The Signature joins the document before SignedInfo is canonicalized and signed, so the
      // canonical form is taken in the place where a verifier will find it.
      parent.addChild( signatureElement );
      byte[] value = getSignatureAlgorithm( method ).sign( canonicalize( EXCLUSIVE_C14N, signedInfo ), signature.privateKey );
      signatureElement.addElement( DS_PREFIX, "SignatureValue" ).setText( Base64.toBase64( value ) );
      // KeyInfo is written only when a token is referenced, and it comes after SignatureValue.
      if( signature.getReferencedToken() != null )
        keyInfoProcessor.addKeyInfo( signature, signatureElement );

      return signatureElement;
    }
    catch( XMLSignatureException exception )
    {
      // This method's own exceptions pass through unchanged, and any other failure, such as one
      // from a provider, is wrapped, so callers catch one type.
      throw exception;
    }
    catch( Exception exception )
    {
      throw new XMLSignatureException( "could not sign: " + exception );
    }
  }

  /**
   * Verifies the Signature element against the X.509 token its KeyInfo refers to. When it holds,
   * the verified signature gets a reference to each signed element, the certificate, the token
   * and the method.
   *
   * @return false if a digest or the signature value does not match
   */
  public static boolean verifySignature( Element root, Element signatureElement, Vector tokens, XMLSignature verified, IReferenceProcessor referenceProcessor, IKeyInfoProcessor keyInfoProcessor )
    throws XMLSignatureException
  {
    try
    {
      Element signedInfo = signatureElement.getElement( DS_NAMESPACE, "SignedInfo" );
      SecurityToken token = keyInfoProcessor.findToken( tokens, signatureElement.getElement( DS_NAMESPACE, "KeyInfo" ), root );
      // A null or non-X.509 token ends verification with false before any cryptography is done.
      if( !(token instanceof X509v3SecurityToken) )
        return false;

      X509Certificate certificate = ((X509v3SecurityToken)token).getCertificate();
      String method = getAlgorithm( signedInfo, "SignatureMethod" );
      byte[] value = Base64.fromBase64( signatureElement.getElement( DS_NAMESPACE, "SignatureValue" ).getString() );
      // SignedInfo is canonicalized with the method it names itself; a missing or unregistered
      // method throws rather than returning false.
      if( !getSignatureAlgorithm( method ).verify( canonicalize( getAlgorithm( signedInfo, "CanonicalizationMethod" ), signedInfo ), value, certificate.getPublicKey() ) )
        return false;

      for( Elements elements = signedInfo.getElements( DS_NAMESPACE, "Reference" ); elements.hasMoreElements(); )
      {
        Element reference = elements.next();
        String uri = reference.getAttributeValue( "URI" );
        Element element = referenceProcessor.dereference( root, uri );
        Element transforms = reference.getElement( DS_NAMESPACE, "Transforms" );
        // Without Transforms, exclusive canonicalization is assumed; with them, only the first
        // Transform's algorithm is used.
        String canonicalization = (transforms == null ? EXCLUSIVE_C14N : getAlgorithm( transforms, "Transform" ));
        // A reference fails when its URI does not resolve, when its digest method is not exactly
        // SHA-1, or when the recomputed digest differs.
        if( element == null || !SHA1.equals( getAlgorithm( reference, "DigestMethod" ) )
          || !Arrays.equals( digest( canonicalization, element ), Base64.fromBase64( reference.getElement( DS_NAMESPACE, "DigestValue" ).getString() ) ) )
          return false;

        verified.references.addElement( new ElementReference( "//*[@Id=\"" + uri.substring( 1 ) + "\"]" ) );
      }

      // These fields are set only after the signature value and every digest have passed.
      verified.certificate = certificate;
      verified.referencedToken = token;
      verified.signatureMethod = method;
      return true;
    }
    catch( XMLSignatureException exception )
    {
      throw exception;
    }
    catch( Exception exception )
    {
      throw new XMLSignatureException( "could not verify signature: " + exception );
    }
  }

  private static String getAlgorithm( Element parent, String name )
  {
    Element element = parent.getElement( DS_NAMESPACE, name );
    // A missing child gives null, which the lookups below turn into an unknown-algorithm
    // exception.
    return element == null ? null : element.getAttributeValue( "Algorithm" );
  }

  private static ISignatureAlgorithm getSignatureAlgorithm( String uri ) throws XMLSignatureException
  {
    // A null URI and an unregistered URI both throw.
    ISignatureAlgorithm algorithm = (uri == null ? null : (ISignatureAlgorithm)signatureAlgorithms.get( uri ));
    if( algorithm == null )
      throw new XMLSignatureException( "unknown signature method: " + uri );

    return algorithm;
  }

  /**
   * The canonical form of the element and its content.
   */
  private static byte[] canonicalize( String uri, Element element ) throws Exception
  {
    ICanonicalizer canonicalizer = (uri == null ? null : (ICanonicalizer)canonicalizers.get( uri ));
    if( canonicalizer == null )
      throw new XMLSignatureException( "unknown canonicalization: " + uri );

    // The XPath takes the element itself, all its descendants, and their attributes and namespace
    // nodes, so the whole subtree is canonicalized.
    NodeSet nodes = new NodeSet( SecurityXPathFactory.createXPath( "(.//. | .//@* | .//namespace::*)" ).getNodes( element ) );
    return canonicalizer.canonicalize( nodes, element );
  }

  private static byte[] digest( String canonicalization, Element element ) throws Exception
  {
    return MessageDigest.getInstance( "SHA-1" ).digest( canonicalize( canonicalization, element ) );
  }

  /**
   * A signature algorithm of the JDK's providers.
   */
  private static final class JCASignature implements ISignatureAlgorithm
  {
    private String name;

    JCASignature( String name )
    {
      this.name = name;
    }

    public byte[] sign( byte[] data, PrivateKey key ) throws Exception
    {
      // A new Signature object is made on each call, so no instance is shared between calls.
      Signature signature = Signature.getInstance( name );
      signature.initSign( key );
      signature.update( data );
      return signature.sign();
    }

    public boolean verify( byte[] data, byte[] value, PublicKey key ) throws Exception
    {
      Signature signature = Signature.getInstance( name );
      signature.initVerify( key );
      signature.update( data );
      return signature.verify( value );
    }
  }
}
