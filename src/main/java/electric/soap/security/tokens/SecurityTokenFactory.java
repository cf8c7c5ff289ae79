/*
 * Maps a received security header child to a token object: only elements in the 2002/07 secext
 * namespace are accepted, and the element is handed to the new token's setElement to fill it.
 */
package electric.soap.security.tokens;

import electric.soap.security.IWSSConstants;
import electric.xml.Element;

public class SecurityTokenFactory implements IWSSConstants {
	
	/**
	 * creates a security token for the specifed element
	 *
	 */
	
	public SecurityToken createToken( Element element ) throws Exception {
			
		SecurityToken token = null;
		
		String namespace = element.getNamespace();
		String localName = element.getLocalName();
				
		if (!namespace.equals( "http://schemas.xmlsoap.org/ws/2002/07/secext" )) {
			return null;
		}
		
		if (localName.equals( "BinarySecurityToken" )) {
			String valueType = element.getAttribute("ValueType");
			// A BinarySecurityToken whose ValueType is anything other than wsse:X509v3 yields
			// null, as does any other local name.
			if (valueType.equals( "wsse:X509v3" )) {
				token = new X509v3SecurityToken();
				token.setElement( element );
			}
		} else if (localName.equals( "UsernameToken" )) {
			token = new UsernameToken();
			token.setElement( element );
		}
		
		return token;
	}
}
