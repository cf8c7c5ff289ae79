/*
 * Describes one outgoing or verified signature: its element references, certificate, private key,
 * signature method and referenced token. A static table holds named templates. The id constructor
 * copies a registered template's references, certificate and key into a new instance, and throws
 * when the id is not registered.
 */
package electric.soap.security.signature;

import electric.soap.security.WSSConfigException;
import electric.soap.security.signature.xml.ElementReference;
import electric.soap.security.signature.xml.XMLSignature;
import electric.soap.security.tokens.SecurityToken;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

public class WSSSignature extends XMLSignature
{
  /**
   * Static, so templates are shared by every instance. Registering an id twice replaces the
   * earlier template.
   */
  private static Hashtable signatureSpecs = new Hashtable();

  public WSSSignature()
  {
    super();
  }

  public WSSSignature(String id) throws WSSConfigException
  {
    super();
    WSSSignature sig = findSignatureSpec( id );
    if( sig == null )
    {
      throw new WSSConfigException( "signature template not found: " + id );
    }
    init( sig );
  }

  public WSSSignature( ElementReference elementReference )
  {
    this.references.addElement( elementReference );
  }

  /**
   * The template's ElementReference objects are added to this signature as the same objects, not
   * copies. The signature method and referenced token are not copied.
   */
  public void init( WSSSignature sig )
  {
    for( int i = 0; i < sig.references.size(); i++ )
    {
      this.references.addElement( sig.references.elementAt( i ) );
    }
    this.certificate = sig.certificate;
    this.privateKey = sig.privateKey;
  }

  public static void addSignatureSpec( String id, WSSSignature spec )
  {
    signatureSpecs.put( id, spec );
  }

  public static WSSSignature findSignatureSpec( String id )
  {
    return (WSSSignature)signatureSpecs.get( id );
  }

  public void addReference( ElementReference reference )
  {
    references.addElement( reference );
  }

  public Enumeration getReferences()
  {
    return references.elements();
  }

  public String getSignatureMethod()
  {
    return signatureMethod;
  }

  public void setSignatureMethod( String method )
  {
    signatureMethod = method;
  }

  public void setCertificate( X509Certificate cert )
  {
    certificate = cert;
  }

  public X509Certificate getCertificate()
  {
    return certificate;
  }

  public SecurityToken getReferencedToken()
  {
    return referencedToken;
  }

  public void setReferencedToken( SecurityToken token )
  {
    referencedToken = token;
  }

  public PrivateKey getPrivateKey()
  {
    return privateKey;
  }

  public void setPrivateKey( PrivateKey privateKey )
  {
    this.privateKey = privateKey;
  }
}
