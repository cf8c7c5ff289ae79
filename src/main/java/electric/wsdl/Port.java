/*
 * Represents a service port as its owning service, a binding resolved through the service's WSDL,
 * a name and an optional endpoint URL. Parsing throws WSDLException when the binding attribute is
 * missing, the binding is unknown or the location is malformed. writeWSDL emits only the name and
 * the binding reference; the address is not written here.
 */
package electric.wsdl;

import electric.util.XURL;
import electric.xml.Element;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.net.MalformedURLException;

/**
 * A <port> of a service: a binding at an endpoint.
 */
public class Port
 {
	protected Service service;
	protected Binding binding;
	protected String name;
	protected XURL endpoint;

	public Port( Service service, Binding binding, String name, XURL endpoint )
	 {
		this.service = service;
		this.binding = binding;
		this.name = name;
		this.endpoint = endpoint;
	 }

	/**
	 * Parses the name and resolves the binding; the endpoint is the location of an <address>
	 * child, when there is one.
	 */
	public Port( Service service, Element element )
	 throws WSDLException, SchemaException
	 {
		this.service = service;
		// The name may be null, since it is not checked, unlike the binding attribute.
		this.name = element.getAttributeValue( "name" );

		String value = element.getAttributeValue( "binding" );
		if( value == null )
		 throw new WSDLException( "<port> " + name + " is missing binding attribute" );

		try
		 {
			binding = service.getWSDL().getBinding( MessageDecl.resolve( element, value ) );
		 }
		catch( SchemaException exception )
		 {
			throw new WSDLException( "could not find binding " + value );
		 }

		// A port without an address, or with an address that lacks a location, keeps a null
		// endpoint.
		Element address = element.getElement( "address" );
		if( address != null && address.getAttributeValue( "location" ) != null )
		 {
			try
			 {
				setEndpoint( address.getAttributeValue( "location" ) );
			 }
			catch( MalformedURLException exception )
			 {
				// The URL error is carried over as text in a WSDLException, so callers handle one
				// exception type.
				throw new WSDLException( exception.toString() );
			 }
		 }
	 }

	public String toString()
	 {
		return "Port( " + name + ", " + endpoint + " )";
	 }

	public Service getService()
	 {
		return service;
	 }

	public Binding getBinding()
	 {
		return binding;
	 }

	public String getName()
	 {
		return name;
	 }

	public XURL getEndpoint()
	 {
		return endpoint;
	 }

	public void setEndpoint( String endpoint )
	 throws MalformedURLException
	 {
		// A malformed string throws before the assignment, which leaves the previous endpoint in
		// place.
		this.endpoint = new XURL( endpoint );
	 }

	public Element writeWSDL( Element service )
	 {
		Element element = service.addElement( "wsdl", "port" );
		element.setAttribute( "name", name );
		element.setAttribute( "binding", Type.getName( binding.getNamespace(), binding.getName(), element ) );
		return element;
	 }
 }
