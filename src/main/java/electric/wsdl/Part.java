/*
 * Represents a message part declared either by a schema type or by a global element, with each
 * constructor setting just one of them. Parsing resolves the type through the WSDL's namespaces or
 * the element through the WSDL. getImplicitType gives callers one type either way, and writeWSDL
 * picks the type or element attribute by which field is set.
 */
package electric.wsdl;

import electric.xml.Element;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

/**
 * A <part> of a message, declared by a type or by a schema element.
 */
public final class Part
 {
	private Message message;
	private String name;
	private Type type;
	private SchemaElement element;

	public Part( Message message, String name, Type type )
	 {
		this.message = message;
		this.name = name;
		this.type = type;
	 }

	public Part( Message message, String name, SchemaElement element )
	 {
		this.message = message;
		this.name = name;
		this.element = element;
	 }

	public Part( Message message, Element part )
	 throws WSDLException, SchemaException
	 {
		this.message = message;
		this.name = part.getAttributeValue( "name" );
		if( name == null )
		 throw new WSDLException( "<part> of message " + message.getName() + " is missing name attribute" );

		String value = part.getAttributeValue( "type" );
		// When both attributes are present the type wins; element is read only when there is no
		// type.
		if( value != null )
		 type = message.getWSDL().getNamespaces().getTypeWithQName( part, value );
		else if( (value = part.getAttributeValue( "element" )) != null )
		 element = message.getWSDL().getElement( MessageDecl.resolve( part, value ) );
		else
		 throw new WSDLException( "part " + name + " of message " + message.getName() + " has no type or element" );
	 }

	public String toString()
	 {
		return "Part( " + name + " )";
	 }

	public Message getMessage()
	 {
		return message;
	 }

	public String getName()
	 {
		return name;
	 }

	/**
	 * Returns the declared type, which is null for a part declared by an element.
	 */
	public Type getType()
	 {
		return type;
	 }

	public void setType( Type type )
	 {
		this.type = type;
		// Clearing the element leaves exactly one declaration set, so getImplicitType and
		// writeWSDL use the new type.
		this.element = null;
	 }

	public SchemaElement getElement()
	 {
		return element;
	 }

	/**
	 * Returns the declared type, or the type of the declared element.
	 */
	public Type getImplicitType()
	 throws SchemaException
	 {
		return type != null ? type : element.getType();
	 }

	public void writeWSDL( Element parent )
	 {
		Element part = parent.addElement( "wsdl", "part" );
		part.setAttribute( "name", name );
		if( type != null )
		 part.setAttribute( "type", type.getName( part ) );
		else
		 part.setAttribute( "element", Type.getName( element.getNamespace(), element.getName(), part ) );
	 }
 }
