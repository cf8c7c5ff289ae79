/*
 * Holds a WSDL message as an array of parts, filled from parsed <part> children or added by
 * callers. wrap rewrites the message in place into a single element-based part and registers the
 * wrapper element in the WSDL's namespaces. writeWSDL emits the parts in their current order.
 */
package electric.wsdl;

import electric.util.array.ArrayUtil;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.Namespaces;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.model.Sequence;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

/**
 * A <message>: a named list of parts.
 */
public final class Message extends QNamed
 {
	private WSDL wsdl;
	private Part parts[] = new Part[0];

	public Message( WSDL wsdl, String namespace, String name )
	 {
		super( namespace, name );
		this.wsdl = wsdl;
	 }

	public Message( WSDL wsdl, String namespace, Element element )
	 throws WSDLException, SchemaException
	 {
		this( wsdl, namespace, element.getAttributeValue( "name" ) );

		for( Elements elements = element.getElements( "part" ); elements.hasMoreElements(); )
		 addPart( new Part( this, elements.next() ) );
	 }

	public WSDL getWSDL()
	 {
		return wsdl;
	 }

	public void addPart( Part part )
	 {
		// A Java array cannot grow, so each add replaces the array; an array returned earlier by
		// getParts does not see later parts.
		parts = (Part[])ArrayUtil.addElement( parts, part );
	 }

	public Part[] getParts()
	 {
		return parts;
	 }

	public int getPartCount()
	 {
		return parts.length;
	 }

	public Part getPart( int index )
	 {
		return parts[ index ];
	 }

	/**
	 * Returns null when no part has the name.
	 */
	public Part getPart( String name )
	 {
		// The first match is returned, so when names repeat the later parts are never found by
		// name.
		for( int i = 0; i < parts.length; i++ )
		 if( parts[i].getName().equals( name ) )
		  return parts[i];

		return null;
	 }

	/**
	 * Replaces the parts by one part "parameters", declared by a new global element of the
	 * message's namespace whose anonymous type holds the old parts in sequence (document/literal
	 * wrapped).
	 */
	public void wrap( String elementName )
	 {
		Namespaces namespaces = wsdl.getNamespaces();
		Schema schema = namespaces.getSchema( namespace );
		// When no schema exists yet for the message's namespace, a new one is made to own the
		// wrapper type.
		if( schema == null )
		 schema = new Schema( namespaces, namespace, namespaces.getVersion(), true, false );

		ComplexType type = new ComplexType( schema );
		type.setAnonymous( true );
		Sequence sequence = new Sequence( type );
		for( int i = 0; i < parts.length; i++ )
		 {
			// Each old part becomes a child element with the same name and type, in part order;
			// parts a and b give elements a then b in the sequence. Qualification follows the
			// schema's setting.
			SchemaElement element = new SchemaElement( parts[i].getName(), parts[i].getType(), schema.getQualifyElements() );
			element.setOwner( type );
			sequence.addElement( element );
		 }

		type.setModel( sequence );
		SchemaElement element = new SchemaElement( schema, elementName, type );
		namespaces.addItem( element );
		// The old parts are dropped; callers still holding the earlier array or its parts keep
		// seeing them.
		parts = new Part[]{ new Part( this, "parameters", element ) };
	 }

	public Element writeWSDL( Element definitions )
	 {
		Element element = definitions.addElement( "wsdl", "message" );
		element.setAttribute( "name", name );
		for( int i = 0; i < parts.length; i++ )
		 parts[i].writeWSDL( element );

		return element;
	 }
 }
