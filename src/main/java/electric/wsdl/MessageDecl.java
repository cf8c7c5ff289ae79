/*
 * Links an operation's <input>, <output> or <fault> to a Message that is looked up in the owning
 * WSDL by resolved name, and writes the declaration back with a prefixed message reference. Its
 * static resolve is shared by the other WSDL classes that turn attribute references into qualified
 * names.
 */
package electric.wsdl;

import electric.xml.Element;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

/**
 * The <input>, <output> or <fault> of a port type operation: an optional name and a message.
 */
public final class MessageDecl
 {
	private String name;
	private Message message;

	public MessageDecl( String name, Message message )
	 {
		this.name = name;
		this.message = message;
	 }

	/**
	 * A message that the WSDL does not define is a WSDLException.
	 */
	public MessageDecl( WSDL wsdl, Element element )
	 throws WSDLException
	 {
		this.name = element.getAttributeValue( "name" );
		String value = element.getAttributeValue( "message" );
		if( value == null )
		 throw new WSDLException( "<" + element.getName() + "> is missing message attribute" );

		try
		 {
			// A failed lookup becomes a WSDLException naming the attribute as written, e.g. "could
			// not find message tns:AddIn".
			message = wsdl.getMessage( resolve( element, value ) );
		 }
		catch( SchemaException exception )
		 {
			throw new WSDLException( "could not find message " + value );
		 }
	 }

	/**
	 * Resolves the prefix of a prefixed name against the element, giving "namespace:name"; an
	 * unprefixed name is left for the WSDL to resolve in its target namespace.
	 */
	static String resolve( Element element, String name )
	 {
		// Only the presence of a colon is checked here; mapping the prefix to its namespace is
		// left to the element.
		return (name.indexOf( ':' ) == -1) ? name : element.getQName( name );
	 }

	/**
	 * The name defaults to the message name.
	 */
	public String getName()
	 {
		return name != null ? name : message.getName();
	 }

	public Message getMessage()
	 {
		return message;
	 }

	public void writeWSDL( Element operation, String tag )
	 {
		Element element = operation.addElement( "wsdl", tag );
		// The name attribute is written only when one was given, so a name that defaults to the
		// message name is not written out.
		if( name != null )
		 element.setAttribute( "name", name );
		element.setAttribute( "message", Type.getName( message.getNamespace(), message.getName(), element ) );
	 }
 }
