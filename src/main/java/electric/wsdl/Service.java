/*
 * Models a WSDL service as a list of ports plus an optional description. Parsed ports are created
 * through WSDLFactories, so protocol factories can return their own Port subclasses. writeWSDL
 * writes the description as <documentation> before the ports.
 */
package electric.wsdl;

import electric.util.array.ArrayUtil;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.schema.SchemaException;

/**
 * A <service>: its ports, and a description written as its documentation.
 */
public final class Service extends QNamed
 {
	private WSDL wsdl;
	private String description;
	private Port ports[] = new Port[0];

	/**
	 * A generated service is named after its WSDL.
	 */
	public Service( WSDL wsdl, String namespace, String description )
	 {
		// The name is taken from the WSDL at construction time, so renaming the WSDL later does
		// not rename the service.
		super( namespace, wsdl.getName() );
		this.wsdl = wsdl;
		this.description = description;
	 }

	public Service( WSDL wsdl, String namespace, Element element )
	 throws WSDLException, SchemaException
	 {
		super( namespace, element.getAttributeValue( "name" ) );
		this.wsdl = wsdl;

		Element documentation = element.getElement( "documentation" );
		if( documentation != null )
		 description = documentation.getTextString();

		// Ports are added in document order, and a port of a protocol no factory knows still
		// becomes a plain Port.
		for( Elements elements = element.getElements( "port" ); elements.hasMoreElements(); )
		 addPort( WSDLFactories.newPort( this, elements.next() ) );
	 }

	public WSDL getWSDL()
	 {
		return wsdl;
	 }

	public String getDescription()
	 {
		return description;
	 }

	public void addPort( Port port )
	 {
		ports = (Port[])ArrayUtil.addElement( ports, port );
	 }

	public Port[] getPorts()
	 {
		return ports;
	 }

	/**
	 * Returns the ports that are instances of the class.
	 */
	public Port[] getPorts( Class portClass )
	 {
		// A fresh array is built on every call; asking for a class with no matching ports returns
		// an empty array, never null.
		Port results[] = new Port[0];
		for( int i = 0; i < ports.length; i++ )
		 if( portClass.isInstance( ports[i] ) )
		  results = (Port[])ArrayUtil.addElement( results, ports[i] );

		return results;
	 }

	public Element writeWSDL( Element definitions )
	 {
		Element element = definitions.addElement( "wsdl", "service" );
		element.setAttribute( "name", name );
		if( description != null )
		 element.addElement( "wsdl", "documentation" ).setText( description );

		for( int i = 0; i < ports.length; i++ )
		 ports[i].writeWSDL( element );

		return element;
	 }
 }
