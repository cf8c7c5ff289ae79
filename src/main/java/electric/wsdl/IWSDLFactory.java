package electric.wsdl;

import electric.service.descriptor.MethodDescriptor;
import electric.util.Context;
import electric.util.XURL;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

/**
 * Builds the bindings and ports of one protocol, from methods or from WSDL elements.
 */
public interface IWSDLFactory
 {
	/**
	 * Adds a port type, binding and a port per matching endpoint for the methods.
	 */
	public void addPorts( WSDL wsdl, Service service, String name, MethodDescriptor methods[], XURL endpoints[], Context context )
	 throws WSDLException, SchemaException;

	/**
	 * Returns the binding for a <binding> element of this protocol, or null if it is of another.
	 */
	public Binding newBinding( WSDL wsdl, String namespace, Element element )
	 throws WSDLException, SchemaException;

	/**
	 * Returns the port for a <port> element of this protocol, or null if it is of another.
	 */
	public Port newPort( Service service, Element element )
	 throws WSDLException, SchemaException;
 }
