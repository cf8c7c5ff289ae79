/*
 * Writes outgoing security tokens into a header element and reads incoming ones back. On the way
 * out, each token in the context's outgoing list gets an id if it lacks one, and its element is
 * appended; on the way in, the first wsse:Security element in the document is located and its
 * direct token children are turned into token objects by the inbound token factory.
 */
package electric.soap.security.tokens;

import electric.glue.IGLUELoggingConstants;
import electric.soap.SOAPMessage;
import electric.soap.security.IWSSConstants;
import electric.soap.security.WSSContext;
import electric.soap.security.util.SecurityXPathFactory;
import electric.util.UUID;
import electric.util.log.Log;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.IXMLConstants;
import electric.xml.IXPath;
import electric.xml.Nodes;

import java.util.Vector;

public class SecurityTokenProcessor implements IWSSConstants, IXMLConstants, IGLUELoggingConstants {
	
	/**
	* adds all tokens in the outgoing token collection
	*/
	
	public void addTokens( SOAPMessage message, WSSContext context, Element element ) {
		Vector tokens = context.out.getSecurityTokens();
		
		for (int i=0;i<tokens.size();i++) {
			addToken( message, context, element, (SecurityToken)tokens.elementAt(i) );
		}
	}
	
	/**
	* add credentials to the SOAP message (ie. X509v3 token)
	*/
	
	public String addToken( SOAPMessage message, WSSContext context, Element element, SecurityToken token ) {
		String id = token.getId();
		
		// A token without an id gets electric-id- followed by a fresh UUID key, stored back on the
		// token so its element carries it; the id is returned either way so the caller can refer
		// to the appended element.
		if (id == null) {
			String key = new UUID().getKey();
			id = "electric-id-" + key;
			token.setId( id );
		}
		
		element.addChild( token.getElement() );
		return id;
	}
	
	/**
	* reads security information contained in the wsse:Security header
	*/
	
	public Vector readTokens( SOAPMessage message, WSSContext context ) {
		Vector tokens = null;
		
		try {
			Document document = message.getDocument();
			
			IXPath xpath = SecurityXPathFactory.createXPath( "//wsse:Security[1]" );
			xpath.setNamespace( "wsse", "http://schemas.xmlsoap.org/ws/2002/07/secext" );
			
			SecurityTokenFactory tokenFactory = context.in.getTokenFactory();
			
			Element securityElement = xpath.getElement( document.getRoot() );
			
			tokens = processTokens( tokenFactory, securityElement );
			
		} catch (Throwable exception) {
			// Any failure, including one thrown by processTokens, is logged under EXCEPTION_EVENT
			// when that event is enabled, and null is returned instead of a Vector.
			if (Log.isLogging( EXCEPTION_EVENT )) {
				Log.log( EXCEPTION_EVENT, "problem with security tokens", exception );
			}
		}

		return tokens;
	}
	
	protected Vector processTokens( SecurityTokenFactory tokenFactory, Element element ) throws Exception {
		
		Vector tokens = new Vector();
		
		// Only direct children are read; every BinarySecurityToken is collected before any
		// UsernameToken, so the result follows type rather than document order, and a null from
		// createToken is added as it is.
		IXPath xpath = SecurityXPathFactory.createXPath( "./wsse:BinarySecurityToken" );
		xpath.setNamespace( "wsse", "http://schemas.xmlsoap.org/ws/2002/07/secext" );
		
		// handle certificates
		Nodes list = xpath.getNodes( element );
		
		while (list.hasMoreElements()) {
			Element tokenElement = (Element)list.nextElement();
			tokens.addElement( tokenFactory.createToken( tokenElement ) );
		}
		
		xpath = SecurityXPathFactory.createXPath( "./wsse:UsernameToken" );
		xpath.setNamespace( "wsse", "http://schemas.xmlsoap.org/ws/2002/07/secext" );
		
		// handle username token
		list = xpath.getNodes( element );
		
		while (list.hasMoreElements()) {
			Element tokenElement = (Element)list.nextElement();
			tokens.addElement( tokenFactory.createToken( tokenElement ) );
		}

		return tokens;
	}
}
