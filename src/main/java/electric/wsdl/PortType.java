/*
 * Holds a port type's operations in parse or add order and writes them out in the same order.
 * Parsing builds each Operation from an <operation> child against the WSDL, so the messages they
 * reference must already be in the WSDL or parsing fails.
 */
package electric.wsdl;

import electric.util.array.ArrayUtil;
import electric.xml.Element;
import electric.xml.Elements;

/**
 * A <portType>: the abstract operations of a binding.
 */
public final class PortType extends QNamed
 {
	private Operation operations[] = new Operation[0];

	public PortType( String namespace, String name )
	 {
		super( namespace, name );
	 }

	public PortType( WSDL wsdl, String namespace, Element element )
	 throws WSDLException
	 {
		this( namespace, element.getAttributeValue( "name" ) );

		for( Elements elements = element.getElements( "operation" ); elements.hasMoreElements(); )
		 addOperation( new Operation( wsdl, elements.next() ) );
	 }

	public void addOperation( Operation operation )
	 {
		// Operations with the same name are kept side by side; nothing here removes duplicates.
		operations = (Operation[])ArrayUtil.addElement( operations, operation );
	 }

	public Operation[] getOperations()
	 {
		return operations;
	 }

	public Element writeWSDL( Element definitions )
	 {
		Element element = definitions.addElement( "wsdl", "portType" );
		element.setAttribute( "name", name );
		for( int i = 0; i < operations.length; i++ )
		 operations[i].writeWSDL( element );

		return element;
	 }
 }
