/*
 * Represents a WS-Security username token both for sending and for receiving. For sending, init
 * decides the password form: asking for a nonce, or already having a nonce or timestamp, switches
 * to a digest built by digestPassword from the nonce bytes, the creation time and the password,
 * and getElement writes the result out. For receiving, setElement fills the fields from a
 * UsernameToken element, keeping a digested password apart from a plain one.
 */
package electric.soap.security.tokens;

import electric.soap.security.IWSSConstants;
import electric.util.string.Base64;
import electric.util.time.XSDDateFormat;
import electric.xml.Element;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

public class UsernameToken extends SecurityToken implements IWSSConstants {

	protected String username;
	protected String password;
	protected String passwordType;
	protected String digestedPassword;
	protected String nonce;
	protected String nonceEncoding;
	protected String created;
	protected boolean useNonce;
	/**
	 * Only consulted by init; when true, a creation time is filled in for digest tokens that lack
	 * one.
	 */
	protected boolean useTimestamp = true;

	
	public UsernameToken() {
		this( null, null, "wsse:PasswordText", false );
	}

	public UsernameToken( String username, String password ) {
		this( username, password, "wsse:PasswordText", false );
	}
	
	public UsernameToken( String username, String password, String passwordType ) {
		this( username, password, passwordType, false );
	}
	
	public UsernameToken( String username, String password, String passwordType, boolean useNonce ) {
		this.username = username;
		this.passwordType = passwordType;
		this.useNonce = useNonce;
		this.password = password;
	}
	
	/**
	*  initialized the token and calculates digest and timestamp if necessary
	*/
	
	public synchronized void init() {
		// An encoding other than wsse:Base64Binary is rejected because digestPassword
		// Base64-decodes the nonce before hashing it.
		if (nonceEncoding != null && !nonceEncoding.equals( "wsse:Base64Binary" )) {
			throw new IllegalArgumentException("nonce encoding must be base64" );
		}
		
		// Example: useNonce true with no nonce or created gives the digest type, created set to
		// the current time in XSD date format, and a nonce of 16 random bytes, which Base64 turns
		// into 24 characters. Values already set are kept, so repeated calls reuse them.
		if (useNonce || created != null || nonce != null) {
			passwordType = "wsse:PasswordDigest";
			
			if (created == null && useTimestamp) {
				created = new XSDDateFormat().format( new Date() );
			}
			
			if (nonce == null) {
				Random random = new SecureRandom();
				
				byte bytes[] = new byte[16];
				random.nextBytes( bytes );
				
				nonce = Base64.toBase64( bytes );
			}
		}
		
		// A null password leaves digestedPassword as it was, so a digest read by setElement
		// survives init.
		if (passwordType.equals( "wsse:PasswordDigest" ) && password != null) {
			digestedPassword = digestPassword( password, nonce, created );
		}
	}
	
	/**
	*  returns an Element that describes the UsernameToken in WS-Security format
	*/
	
	public Element getElement() {
		// init runs on every call, so the password form and digest follow the current fields.
		init();
		
		Element element = new Element( "wsse", "UsernameToken", "http://schemas.xmlsoap.org/ws/2002/07/secext" );
		element.setNamespace( "wsse", "http://schemas.xmlsoap.org/ws/2002/07/secext" );
		
		Element usernameElement = new Element( "wsse", "Username", "http://schemas.xmlsoap.org/ws/2002/07/secext" );
		usernameElement.setText( username );
		element.addChild( usernameElement );
		
		Element passwordElement = new Element( "wsse", "Password", "http://schemas.xmlsoap.org/ws/2002/07/secext" );
		passwordElement.setAttribute( "Type", passwordType );
		// For the digest type the text comes from digestedPassword, which init fills only when a
		// password is set.
		if (passwordType.equals( "wsse:PasswordDigest" )) {
			passwordElement.setText( getDigestedPassword() );
		} else {
			passwordElement.setText( password );
		}
		element.addChild( passwordElement );
		
		if (nonce != null) {
			Element nonceElement = new Element( "wsse", "Nonce", "http://schemas.xmlsoap.org/ws/2002/07/secext" );
			nonceElement.setText( nonce );
			element.addChild( nonceElement );
		}

		if (created != null) {
			Element timestampElement = new Element( "wsu", "Created", "http://schemas.xmlsoap.org/ws/2002/07/utility" );
			timestampElement.setText( created );
			element.addChild( timestampElement );
		}
		
		String id = getId();
		if (id != null) {
			element.setNamespace( "wsu", "http://schemas.xmlsoap.org/ws/2002/07/utility" );
			element.setAttribute( "wsu", "Id", id );
		}
		
		return element;
	}
	
	/**
	*  sets the token values based on the contents of the given UsernameToken element
	*/
	
	public void setElement( Element element ) throws IllegalArgumentException {
		
		// A missing Username child is rejected before any field is changed.
		if (element.getTextString( "Username" ) == null) {
			throw new IllegalArgumentException( "username cannot be null" );
		}

		setUsername( element.getTextString( "Username" ));
		setId( element.getAttributeValue( "Id" ));
		
		Element passwordElement = element.getElement( "Password" );
		Element nonceElement = element.getElement( "Nonce" );
		Element timestampElement = element.getElement( "Created" );
		
		// A nonce without EncodingType is treated as wsse:Base64Binary, so init accepts it.
		if (nonceElement != null) {
			nonce = nonceElement.getString();
			nonceEncoding = nonceElement.getAttribute( "EncodingType" );
			if (nonceEncoding == null) {
				nonceEncoding = "wsse:Base64Binary";
			}
			useNonce = true;
		}
		
		if (passwordElement != null) {
			setPassword( passwordElement.getString() );
			String type = passwordElement.getAttributeValue( "Type" );
			// A missing Type means plain text; setPasswordType throws for any value other than the
			// two known types.
			if (type == null) {
				type = "wsse:PasswordText";
			}
			setPasswordType( type );
			
			// A digest is kept in digestedPassword and password is cleared; plain text goes to
			// password and digestedPassword is cleared, so only one of the two is set after this
			// step.
			if (type.equals( "wsse:PasswordDigest" )) {
				digestedPassword = passwordElement.getString();
				password = null;
			} else {
				password = passwordElement.getString();
				digestedPassword = null;
			}
		}
		
		if (timestampElement != null) {
			setCreated( timestampElement.getString() );			
			useNonce = true;
		}
	}
	
	public void setUsername( String username ) {
		this.username = username;
	}	
	
	public String getUsername() {
		return username;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword( String password ) {
		this.password = password;
	}
	
	public String getPasswordType() {
		return passwordType;
	}
	
	public void setPasswordType( String passwordType ) {
		if (passwordType == null || (!passwordType.equals( "wsse:PasswordDigest" ) && !passwordType.equals( "wsse:PasswordText" ))) {
			throw new IllegalArgumentException( "invalid passwordType:" + passwordType );
		}
		
		this.passwordType = passwordType;
	}
	
	public String getDigestedPassword() {
		return digestedPassword;
	}
	
	/**
	*  encodes the given password according to the nonce and timestamp data
	*/
	
	public static String digestPassword( String password, String nonce, String created ) {
		// Returns null for a null password and also when hashing or encoding fails, so null does
		// not tell the two apart.
		if (password == null) {
			return null;
		}
				
		try {
			// The SHA-1 input is the decoded nonce bytes, then the UTF-8 created string, then the
			// UTF-8 password, each part skipped when null. Example: a 16-byte nonce, a
			// 20-character created time and an 8-character password hash 44 bytes into a 20-byte
			// digest, returned as 28 Base64 characters.
			MessageDigest sha = MessageDigest.getInstance( "SHA1" );
					
			if (nonce != null) {
				sha.update( Base64.fromBase64( nonce ) );
			}
			
			if (created != null) {
				sha.update( created.getBytes( "UTF8" ));
			}
			
			sha.update( password.getBytes( "UTF8" ) );
			
			return Base64.toBase64( sha.digest() );			
		} catch (Exception e) {
			return null;
		}
	}
	
	public String getNonce() {
		return nonce;
	}
	
	public void setNonce( String nonce ) {
		this.nonce = nonce;
	}
	
	public boolean isUseNonce() {
		return useNonce;
	}
	
	public void setUseNonce( boolean useNonce ) {
		this.useNonce = useNonce;
	}
	
	public String getCreated() {
		return created;
	}
	
	public void setCreated( String created ) {
		this.created = created;
	}
	
	public String toString() {
		return "UsernameToken(" + id + "," + username + "," + password + ")";
	}
}
