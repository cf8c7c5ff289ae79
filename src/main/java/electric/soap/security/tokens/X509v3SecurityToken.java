/*
 * Converts between an X509Certificate and a BinarySecurityToken element whose text is the Base64
 * form of the certificate's encoded bytes, marked with ValueType wsse:X509v3 and EncodingType
 * wsse:Base64Binary.
 */
package electric.soap.security.tokens;

import electric.soap.security.IWSSConstants;
import electric.util.string.Base64;
import electric.xml.Element;
import electric.xml.Text;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class X509v3SecurityToken extends BinarySecurityToken implements IWSSConstants {

	protected String valueType;
	protected String encodingType;
	protected X509Certificate certificate;
	
	public X509v3SecurityToken() {
	}
		
	public X509v3SecurityToken( X509Certificate certificate ) {
		this.certificate = certificate;
	}
	
	/**
	*  wraps the certificate as an X509v3 element
	*/
	
	public Element getElement() {
		Element element = new Element( "wsse", "BinarySecurityToken", "http://schemas.xmlsoap.org/ws/2002/07/secext" );
		element.setAttribute( "ValueType", "wsse:X509v3" );
		element.setAttribute( "EncodingType", "wsse:Base64Binary" );
		
		String id = getId();
		if (id != null) {
			element.setNamespace( "wsu", "http://schemas.xmlsoap.org/ws/2002/07/utility" );
			element.setAttribute( "wsu", "Id", id );
		}
					
		// If encoding fails, including when no certificate is set, the stack trace is printed and
		// the element is returned without text.
		try {			
			element.setText( Base64.toBase64( certificate.getEncoded() ) );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return element;
	}
	
	/**
	*  extracts the X509v3 certificate from the given element
	*/
	
	public void setElement( Element element ) {
		valueType = element.getAttribute( "ValueType" );
		String encoding = element.getAttribute( "EncodingType" );
		
		// Any other or a missing EncodingType leaves the token untouched except for valueType,
		// with no id and no certificate read.
		if (encoding == null || !encoding.equals( "wsse:Base64Binary" )) {
			return;
		}
		
		// normalize is called so the Base64 text is read from the first child as one Text node.
		element.normalize();
		Text text = (Text)element.getFirstChild();
		byte bytes[] = Base64.fromBase64( text.getData() );
		
		setId( element.getAttributeValue( "Id" ) );
		
		// A certificate that cannot be parsed is printed as a stack trace and leaves the earlier
		// certificate in place, while the id has already been set.
		try {
			CertificateFactory factory = CertificateFactory.getInstance( "X.509" );
			certificate = (X509Certificate)factory.generateCertificate( new ByteArrayInputStream( bytes ));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public X509Certificate getCertificate() {
		return certificate;
	}
	
	public void setCertificate( X509Certificate certificate ) {
		this.certificate = certificate;
	}
}
