/*
 * Models a WSDL binding, built either from a name or by parsing a <binding> element, where the
 * port type is resolved through the owning WSDL. It is written back out as a <wsdl:binding>
 * element. getTypes walks the port type's operations, their input, output and fault messages and
 * each part's type, and gathers every dependent type into one table. Subclasses for a protocol
 * supply operations and fill the element that writeWSDLBinding returns.
 */
package electric.wsdl;

import electric.util.named.IQNamed;
import electric.util.reflect.IOperation;
import electric.xml.Element;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A <binding> of a port type. Protocols extend it; a binding of an unknown protocol stays a
 * plain Binding with no operations of its own.
 */
public class Binding implements IQNamed
 {
	protected WSDL wsdl;
	protected String targetNamespace;
	protected String name;
	protected PortType portType;

	public Binding( WSDL wsdl, String targetNamespace, String name )
	 {
		this.wsdl = wsdl;
		this.targetNamespace = targetNamespace;
		this.name = name;
	 }

	/**
	 * Parses the name and resolves the port type named by the type attribute.
	 */
	public Binding( WSDL wsdl, String targetNamespace, Element element )
	 throws WSDLException, SchemaException
	 {
		this( wsdl, targetNamespace, element.getAttributeValue( "name" ) );

		String type = element.getAttributeValue( "type" );
		if( type == null )
		 throw new WSDLException( "<binding> " + name + " is missing type attribute" );

		try
		 {
			// A prefixed type such as tns:Calc is resolved against the element's namespace
			// declarations. A failed lookup is reported as a WSDLException naming the attribute
			// value as written.
			portType = wsdl.getPortType( MessageDecl.resolve( element, type ) );
		 }
		catch( SchemaException exception )
		 {
			throw new WSDLException( "could not find portType " + type );
		 }
	 }

	public String toString()
	 {
		return "Binding( " + targetNamespace + ":" + name + " )";
	 }

	public WSDL getWSDL()
	 {
		return wsdl;
	 }

	public String getNamespace()
	 {
		return targetNamespace;
	 }

	public String getName()
	 {
		return name;
	 }

	public String getQName()
	 {
		// An empty target namespace gives the bare name, so "Calc" stays "Calc", while namespace
		// "urn:x" gives "urn:x:Calc".
		return targetNamespace.equals( "" ) ? name : targetNamespace + ":" + name;
	 }

	public PortType getPortType()
	 {
		return portType;
	 }

	public IOperation[] getOperations()
	 {
		return new IOperation[0];
	 }

	/**
	 * Returns the types of the parts of the port type's messages, with all their dependencies.
	 */
	public Enumeration getTypes()
	 throws SchemaException
	 {
		// Types are collected as keys of the table, so a type reached through several parts or
		// dependencies appears only once in the result.
		Hashtable types = new Hashtable();
		Operation operations[] = portType.getOperations();
		for( int i = 0; i < operations.length; i++ )
		 {
			addTypes( types, operations[i].getInput() );
			addTypes( types, operations[i].getOutput() );
			MessageDecl faults[] = operations[i].getFaults();
			for( int j = 0; j < faults.length; j++ )
			 addTypes( types, faults[j] );
		 }

		return types.keys();
	 }

	private void addTypes( Hashtable types, MessageDecl decl )
	 throws SchemaException
	 {
		// An operation may lack an input or an output, so a missing declaration contributes no
		// types.
		if( decl == null )
		 return;

		Part parts[] = decl.getMessage().getParts();
		for( int i = 0; i < parts.length; i++ )
		 {
			Type type = parts[i].getImplicitType();
			if( type != null )
			 type.addAllDependencies( types );
		 }
	 }

	public Element writeWSDL( Element definitions )
	 {
		return writeWSDLBinding( definitions );
	 }

	/**
	 * Writes the <binding> element with its name and port type, for subclasses to fill.
	 */
	protected Element writeWSDLBinding( Element definitions )
	 {
		Element element = definitions.addElement( "wsdl", "binding" );
		element.setAttribute( "name", name );
		element.setAttribute( "type", Type.getName( portType.getNamespace(), portType.getName(), element ) );
		return element;
	 }
 }
