/*
 * Models a port type operation, built either by parsing an <operation> element or by reflecting a
 * Java method into new input and output messages that it registers with the WSDL. The argument
 * names record the parameter order and are used by hasParameterWithName and by the parameterOrder
 * attribute in writeWSDL. Part lookup searches the input message before the output, and faults can
 * be appended after construction.
 */
package electric.wsdl;

import electric.holder.Holders;
import electric.util.array.ArrayUtil;
import electric.util.async.Async;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;
import java.util.StringTokenizer;

/**
 * An abstract <operation> of a port type, with its input, output and fault messages.
 */
public final class Operation
 {
	private String name;
	private String argNames[];
	private MessageDecl input;
	private MessageDecl output;
	private MessageDecl faults[] = new MessageDecl[0];

	/**
	 * Parses an <operation> of a <portType>.
	 */
	public Operation( WSDL wsdl, Element element )
	 throws WSDLException
	 {
		name = element.getAttributeValue( "name" );
		if( name == null )
		 throw new WSDLException( "<operation> is missing name attribute" );

		// parameterOrder is a whitespace-separated list, so "a b" gives argNames {"a", "b"};
		// without the attribute argNames stays null.
		String order = element.getAttributeValue( "parameterOrder" );
		if( order != null )
		 {
			StringTokenizer tokens = new StringTokenizer( order );
			argNames = new String[ tokens.countTokens() ];
			for( int i = 0; i < argNames.length; i++ )
			 argNames[i] = tokens.nextToken();
		 }

		// Input and output are both optional; a missing one leaves its field null, which getPart
		// and writeWSDL check.
		Element child = element.getElement( "input" );
		if( child != null )
		 input = new MessageDecl( wsdl, child );

		if( (child = element.getElement( "output" )) != null )
		 output = new MessageDecl( wsdl, child );

		for( Elements elements = element.getElements( "fault" ); elements.hasMoreElements(); )
		 faults = (MessageDecl[])ArrayUtil.addElement( faults, new MessageDecl( wsdl, elements.next() ) );
	 }

	public Operation( WSDL wsdl, String namespace, Method method, int index, String messages, String resultName, boolean strings )
	 throws SchemaException
	 {
		this( wsdl, namespace, method, null, index, messages, resultName, strings );
	 }

	/**
	 * Reflects a method. Its messages are named after the method, its index and the messages
	 * suffix, e.g. "add0In" and "add0Out"; a trailing Async argument is not a part. Inputs are
	 * typed as strings when strings is true. An out holder is an output part only, an inout holder
	 * both; the result comes first in the output.
	 */
	public Operation( WSDL wsdl, String namespace, Method method, String names[], int index, String messages, String resultName, boolean strings )
	 throws SchemaException
	 {
		name = method.getName();
		Message in = new Message( wsdl, namespace, name + index + messages + "In" );
		Message out = new Message( wsdl, namespace, name + index + messages + "Out" );

		if( method.getReturnType() != void.class )
		 out.addPart( new Part( out, resultName, wsdl.getTypeForJavaClass( method.getReturnType() ) ) );

		Class types[] = method.getParameterTypes();
		int count = types.length;
		// Only a final Async parameter is dropped. count then bounds both argNames and the loop,
		// so that argument gets no name and no part.
		if( count > 0 && types[ count - 1 ] == Async.class )
		 count--;

		argNames = new String[ count ];
		for( int i = 0; i < count; i++ )
		 {
			// Missing names, or too few of them, fall back to positional names; the third argument
			// becomes "arg2".
			argNames[i] = (names != null && i < names.length) ? names[i] : "arg" + i;
			// The two tests are independent. With strings true only input parts are typed as
			// String, while output holder parts keep their Java type.
			if( !Holders.isOut( types[i] ) )
			 in.addPart( new Part( in, argNames[i], wsdl.getTypeForJavaClass( strings ? String.class : types[i] ) ) );
			if( Holders.isHolder( types[i] ) )
			 out.addPart( new Part( out, argNames[i], wsdl.getTypeForJavaClass( types[i] ) ) );
		 }

		// Both messages are registered even when empty, so a void method with no arguments still
		// has messages for its input and output references.
		wsdl.add( in );
		wsdl.add( out );
		// The declaration names are set to the message names, so writeWSDL always writes a name
		// attribute for reflected operations.
		input = new MessageDecl( in.getName(), in );
		output = new MessageDecl( out.getName(), out );
	 }

	public String toString()
	 {
		return "Operation( " + name + " )";
	 }

	public String getName()
	 {
		return name;
	 }

	/**
	 * Returns the parameter order, or null when a parsed operation has none.
	 */
	public String[] getArgNames()
	 {
		return argNames;
	 }

	public MessageDecl getInput()
	 {
		return input;
	 }

	public MessageDecl getOutput()
	 {
		return output;
	 }

	public MessageDecl[] getFaults()
	 {
		return faults;
	 }

	public void addFault( MessageDecl fault )
	 {
		faults = (MessageDecl[])ArrayUtil.addElement( faults, fault );
	 }

	/**
	 * Finds a part by name in the input, then in the output.
	 */
	public Part getPart( String name )
	 {
		Part part = (input == null) ? null : input.getMessage().getPart( name );
		if( part == null && output != null )
		 part = output.getMessage().getPart( name );

		return part;
	 }

	public boolean hasParameterWithName( String name )
	 {
		return argNames != null && ArrayUtil.contains( name, argNames );
	 }

	public Element writeWSDL( Element portType )
	 {
		Element element = portType.addElement( "wsdl", "operation" );
		element.setAttribute( "name", name );
		// An empty order is not written, so a reflected method with no arguments gets no
		// parameterOrder attribute.
		if( argNames != null && argNames.length > 0 )
		 {
			StringBuffer buffer = new StringBuffer();
			for( int i = 0; i < argNames.length; i++ )
			 buffer.append( i == 0 ? "" : " " ).append( argNames[i] );

			element.setAttribute( "parameterOrder", buffer.toString() );
		 }

		if( input != null )
		 input.writeWSDL( element, "input" );

		if( output != null )
		 output.writeWSDL( element, "output" );

		for( int i = 0; i < faults.length; i++ )
		 faults[i].writeWSDL( element, "fault" );

		return element;
	 }
 }
