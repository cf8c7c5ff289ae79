/*
 * Creates skeleton SOAP envelope Documents: SOAP-encoded envelopes for a given version, literal
 * envelopes, and an optimized document seeded from a shared prefix-to-namespace table. A null
 * schema namespace falls back to SchemaProperties.getDefaultSchema(), and the xsi namespace is
 * formed by appending "-instance" to the schema namespace. The shared table is filled once by the
 * static initializer and returned as the same Hashtable instance by getParseContext, so every
 * caller sees, and can change, one object.
 */
package electric.soap.util;

import electric.soap.ISOAPConstants;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.schema.SchemaProperties;

import java.util.Hashtable;

public class SOAPEnvelopes implements ISOAPConstants
{
    /**
     * Maps the prefixes xsi, xsd, soap, soapenc and tme to namespaces. It is used by every
     * optimized envelope and exposed through getParseContext.
     */
    private static final Hashtable parseContext = new Hashtable();
	
	static
	{
	    initParseContext();
    }

	public static Document newOptimizedEnvelope()
	{
		// Unlike the other builders, no root element or Body is created here. The document only
		// receives the shared prefix table and is written without an XML declaration.
		Document document = new Document(parseContext);
		document.setWriteXMLDecl( false );
		return document;
    }
    
	public static Document newEncodedEnvelope( String namespace )
	{
		if ( namespace == null )
		{
			namespace = SchemaProperties.getDefaultSchema();
		}
		// Defaults to version 11, which means SOAP 1.1 namespaces plus an encodingStyle attribute
		// on Body.
		return newEncodedEnvelope( namespace, 11 );
	}
    
	public static Document newEncodedEnvelope( String namespace, int version )
	{
		if ( namespace == null )
		{
			namespace = SchemaProperties.getDefaultSchema();
		}
		return getEncodedEnvelope( namespace, version );
	}
    
	public static Document newLiteralEnvelope( String namespace )
	{
		if ( namespace == null )
		{
			namespace = SchemaProperties.getDefaultSchema();
		}
		return getLiteralEnvelope( namespace );
	}
    
	private static Document getEncodedEnvelope( String namespace )
	{
		return getEncodedEnvelope( namespace, 11 );
	}
    
	private static Document getEncodedEnvelope( String namespace, int version )
	{
		String envelopePrefix = "soap";
        String bodyPrefix = "soap";
        String encodingPrefix = "soapenc";
        String xsdPrefix = "xsd";
        String xsiPrefix = "xsi";
		String soapNamespace = "http://schemas.xmlsoap.org/soap/envelope/";
		String soapEncodingNamespace = "http://schemas.xmlsoap.org/soap/encoding/";
		// Only 12 switches to the 2003/05 namespaces, and only 11 adds encodingStyle below. Any
		// other value, for example 10, gets the 1.1 namespaces without encodingStyle.
		if ( version == 12 )
		{
			soapNamespace = "http://www.w3.org/2003/05/soap-envelope";
			soapEncodingNamespace = "http://www.w3.org/2003/05/soap-encoding";
		}
    	
        Document document = new Document();
        Element root = document.newRoot();
        root.setNamespace( xsiPrefix, namespace+"-instance" );
        root.setNamespace( xsdPrefix, namespace );
        root.setNamespace( envelopePrefix, soapNamespace );
        root.setNamespace( encodingPrefix, soapEncodingNamespace );
        
        root.setName( envelopePrefix, "Envelope" );
        Element body = root.addElement( bodyPrefix, "Body" );
        
        // SOAP 1.1 includes an encoding reference
        if ( version == 11 )
            body.setAttribute( envelopePrefix, "encodingStyle", soapEncodingNamespace);
        
        return document;
	}
	
	private static Document getLiteralEnvelope( String namespace )
	{
		String envelopePrefix = "soap";
        String bodyPrefix = envelopePrefix;
        String xsdPrefix = "xsd";
        String xsiPrefix = "xsi";
		String soapNamespace = "http://schemas.xmlsoap.org/soap/envelope/";
			
        Document document = new Document();
        Element root = document.newRoot();
        // Literal envelopes use the SOAP 1.1 envelope namespace, declare no soapenc prefix and put
        // no encodingStyle on Body.
        root.setNamespace( xsiPrefix, namespace+"-instance" );
        root.setNamespace( xsdPrefix, namespace );
        root.setNamespace( envelopePrefix, soapNamespace );
        root.setName( envelopePrefix, "Envelope" );
        root.addElement( bodyPrefix, "Body" ); 
        return document;
	}
	
	private static void initParseContext()
	{
	    // The default schema is read once, when the class loads. The table keeps that value even
	    // if the default changes afterwards.
	    String namespace = SchemaProperties.getDefaultSchema();
		parseContext.put( "xsi", namespace+ "-instance" );
		parseContext.put( "xsd", namespace );
		parseContext.put( "soap", "http://schemas.xmlsoap.org/soap/envelope/" );
		parseContext.put( "soapenc", "http://schemas.xmlsoap.org/soap/encoding/" );
		parseContext.put( "tme", SchemaProperties.getTmeNamespace() );
		
	}
	
	public static Hashtable getParseContext()
	{
	    return parseContext;
	}
}
