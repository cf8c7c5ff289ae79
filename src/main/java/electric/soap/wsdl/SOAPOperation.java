/*
 * Represents one operation of a SOAP binding, built either by parsing a binding <operation>
 * element or by reflecting a Java method. Both constructors fix the abstract Operation, the
 * soapAction and the SOAPMessageDecl of input, output and faults. SOAPOperationFactory then
 * attaches an ISOAPWriter, whose setParameters fills the parameters, return value and in/out
 * counts kept here. writeWSDL turns this state back into a binding <operation>, asking the writer
 * for the style attribute, so a writer must be set first whenever a style is present.
 */
package electric.soap.wsdl;

import electric.service.descriptor.MethodDescriptor;
import electric.soap.ISOAPAction;
import electric.soap.ISOAPOperationNamespace;
import electric.soap.rpc.Parameter;
import electric.soap.rpc.Return;
import electric.util.array.ArrayUtil;
import electric.util.async.Async;
import electric.util.reflect.IOperation;
import electric.wsdl.MessageDecl;
import electric.wsdl.Operation;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.Namespaces;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

/**
 * The SOAP binding of an operation: soapAction, the SOAP declarations of its messages, and the
 * parameters that its writer builds from them.
 */
public class SOAPOperation implements IOperation
{
    /**
     * Public, and replaced by a new array on every add or remove, so an array read earlier keeps
     * its old contents.
     */
    public Parameter[]        parameters = new Parameter[ 0 ];

    private SOAPBinding       binding;
    private Operation         operation;
    private String            soapAction;
    private String            style;
    private SOAPMessageDecl   input;
    private SOAPMessageDecl   output;
    /**
     * Null until the first addFault, not an empty array.
     */
    private SOAPMessageDecl[] faults;
    private Namespaces        namespaces;
    private ISOAPWriter       writer;
    private Return            returnValue;
    /**
     * Read by the writers as they prepare parameter elements.
     */
    private boolean           polymorphic;
    private boolean           async;
    /**
     * Derived from the parameters by setParameterFlags; a parameter that is both input and output
     * counts in both.
     */
    private int               inArgCount;
    private int               outArgCount;

    public SOAPOperation()
    {
    }

    /**
     * Parses a binding <operation>. It takes the first operation of the port type with its name
     * that no other operation of the binding has claimed.
     */
    SOAPOperation( SOAPBinding binding, Element element )
        throws WSDLException
    {
        this.binding = binding;
        this.namespaces = binding.getWSDL().getNamespaces();
        String name = element.getAttributeValue( "name" );
        Operation[] operations = binding.getPortType().getOperations();
        // Skipping port type operations this binding has already claimed makes two binding
        // operations with the same name map to two different port type operations.
        for ( int i = 0; i < operations.length && operation == null; i++ )
            if ( operations[i].getName().equals( name ) && binding.getSOAPOperation( operations[i] ) == null )
                operation = operations[i];

        if ( operation == null )
            throw new WSDLException( "could not find operation " + name + " in portType " + binding.getPortType().getName() );

        String namespace = binding.getBindingNamespace();
        Element soapOperation = element.getElement( namespace, "operation" );
        // Without <soap:operation>, soapAction and style stay null and the style falls back to the
        // binding's.
        if ( soapOperation != null )
        {
            soapAction = soapOperation.getAttributeValue( "soapAction" );
            style = soapOperation.getAttributeValue( "style" );
        }

        Element child = element.getElement( "input" );
        // An <input> or <output> is kept only when the port type operation declares the same
        // message; otherwise its decl stays null.
        if ( child != null && operation.getInput() != null )
            input = new SOAPMessageDecl( operation.getInput(), child, namespace );
        if ( (child = element.getElement( "output" )) != null && operation.getOutput() != null )
            output = new SOAPMessageDecl( operation.getOutput(), child, namespace );

        MessageDecl[] declared = operation.getFaults();
        // Each binding <fault> is matched by name against the port type faults; one with no match
        // is skipped, and one matching several declarations is added once per match.
        for ( Elements elements = element.getElements( "fault" ); elements.hasMoreElements(); )
        {
            child = elements.next();
            for ( int i = 0; i < declared.length; i++ )
                if ( declared[i].getName().equals( child.getAttributeValue( "name" ) ) )
                    addFault( new SOAPMessageDecl( declared[i], child, namespace ) );
        }
    }

    /**
     * Reflects a method. The operation namespace and soapAction are each either a String or a
     * strategy (ISOAPOperationNamespace, ISOAPAction) asked with the binding's namespace.
     */
    SOAPOperation( SOAPBinding binding, MethodDescriptor descriptor, int index, Object namespace, String use, Object soapAction )
        throws SchemaException
    {
        this.binding = binding;
        this.namespaces = binding.getWSDL().getNamespaces();
        Method method = descriptor.getMethod();
        Class[] types = method.getParameterTypes();
        // A trailing Async parameter marks the operation async; getArgClasses appends Async again
        // after the parameter classes.
        async = types.length > 0 && types[ types.length - 1 ] == Async.class;
        operation = new Operation( binding.getWSDL(), binding.getNamespace(), method, descriptor.getArgNames(), index, "", descriptor.getReturnName(), false );

        String name = method.getName();
        // A strategy is resolved to a String here; from this point namespace must be a String or
        // null, or the casts below throw ClassCastException.
        if ( namespace instanceof ISOAPOperationNamespace )
            namespace = ((ISOAPOperationNamespace) namespace).getSOAPOperationNamespace( binding.getNamespace(), name );
        // A soapAction strategy is asked with the resolved operation namespace and the method
        // name.
        this.soapAction = (soapAction instanceof ISOAPAction) ? ((ISOAPAction) soapAction).getSOAPAction( (String) namespace, name ) : (String) soapAction;

        boolean literal = use.equals( "literal" );
        // For literal use under a non-rpc binding, the input and output messages are wrapped under
        // the method name and the method name plus Response, e.g. add and addResponse.
        if ( literal && !binding.getStyle().equalsIgnoreCase( "rpc" ) )
        {
            operation.getInput().getMessage().wrap( name );
            operation.getOutput().getMessage().wrap( name + "Response" );
        }

        input = new SOAPMessageDecl( (String) namespace, literal );
        input.messageDecl = operation.getInput();
        output = new SOAPMessageDecl( (String) namespace, literal );
        output.messageDecl = operation.getOutput();
        // Only encoded messages carry the WSDL's encoding style.
        if ( !literal )
        {
            String encodingStyle = binding.getWSDL().getEncodingStyle();
            input.setEncodingStyle( encodingStyle );
            output.setEncodingStyle( encodingStyle );
        }
    }

    public String toString()
    {
        return "SOAPOperation( " + getName() + " )";
    }

    public String getName()
    {
        // Without an abstract Operation, as after the no-argument constructor, the name comes from
        // the writer, which must then be set.
        return operation != null ? operation.getName() : writer.getRequestName();
    }

    /**
     * Returns the Java classes of the parameters, then Async for an async operation. A class
     * that cannot be loaded is a NoClassDefFoundError.
     */
    public Class[] getArgClasses()
    {
        Class[] classes = new Class[ parameters.length ];
        try
        {
            for ( int i = 0; i < parameters.length; i++ )
                classes[i] = parameters[i].getJavaClass();
        }
        catch ( ClassNotFoundException exception )
        {
            // Class loading failures surface as an Error, so callers get no checked exception to
            // handle.
            throw new NoClassDefFoundError( exception.getMessage() );
        }

        // E.g. int and String parameters on an async operation give int, String, Async.
        return async ? (Class[]) ArrayUtil.addElement( classes, Async.class ) : classes;
    }

    public SOAPBinding getBinding()
    {
        return binding;
    }

    public Operation getOperation()
    {
        return operation;
    }

    /**
     * Returns the style given on the <soap:operation>, or null.
     */
    public String getStyle()
    {
        return style;
    }

    public String getSoapAction()
    {
        return soapAction;
    }

    public void setSoapAction( String soapAction )
    {
        this.soapAction = soapAction;
    }

    public SOAPMessageDecl getInput()
    {
        return input;
    }

    public void setInput( SOAPMessageDecl input )
    {
        this.input = input;
    }

    public SOAPMessageDecl getOutput()
    {
        return output;
    }

    public void setOutput( SOAPMessageDecl output )
    {
        this.output = output;
    }

    /**
     * Returns null when the binding declares no faults.
     */
    public SOAPMessageDecl[] getFaults()
    {
        return faults;
    }

    public void addFault( SOAPMessageDecl fault )
    {
        // Starts from an empty array the first time, since faults is null until then.
        faults = (SOAPMessageDecl[]) ArrayUtil.addElement( faults == null ? new SOAPMessageDecl[ 0 ] : faults, fault );
    }

    public Namespaces getNamespaces()
    {
        return namespaces;
    }

    public void setNamespaces( Namespaces namespaces )
    {
        this.namespaces = namespaces;
    }

    /**
     * Returns the schema namespace of the operation's types.
     */
    public String getVersion()
    {
        return namespaces.getVersion();
    }

    public ISOAPWriter getWriter()
    {
        return writer;
    }

    public void setWriter( ISOAPWriter writer )
    {
        this.writer = writer;
    }

    public boolean isPolymorphic()
    {
        return polymorphic;
    }

    public void setPolymorphic( boolean polymorphic )
    {
        this.polymorphic = polymorphic;
    }

    /**
     * An operation is async when its method takes an Async as last argument.
     */
    public boolean isAsync()
    {
        return async;
    }

    public int getInArgCount()
    {
        return inArgCount;
    }

    public void setInArgCount( int inArgCount )
    {
        this.inArgCount = inArgCount;
    }

    public int getOutArgCount()
    {
        return outArgCount;
    }

    public void setOutArgCount( int outArgCount )
    {
        this.outArgCount = outArgCount;
    }

    public void addParameter( Parameter parameter )
    {
        parameters = (Parameter[]) ArrayUtil.addElement( parameters, parameter );
    }

    public void removeParameters()
    {
        parameters = new Parameter[ 0 ];
    }

    public Return getReturnValue()
    {
        return returnValue;
    }

    public void setReturnValue( Return returnValue )
    {
        this.returnValue = returnValue;
    }

    /**
     * Counts the input and output parameters again.
     */
    public void setParameterFlags()
    {
        // Both counts are reset before recounting, so repeated calls never accumulate.
        inArgCount = 0;
        outArgCount = 0;
        for ( int i = 0; i < parameters.length; i++ )
        {
            if ( parameters[i].isInput() )
                inArgCount++;
            if ( parameters[i].isOutput() )
                outArgCount++;
        }
    }

    public void writeWSDL( Element parent )
    {
        // Reuses the prefix already bound to the binding namespace for soap:operation, soap:body
        // and soap:fault.
        String prefix = parent.getNamespacePrefix( binding.getBindingNamespace() );
        // The operation's own style wins over the binding's when deciding whether message
        // namespaces are written; case is ignored.
        boolean rpc = "rpc".equalsIgnoreCase( style != null ? style : binding.getStyle() );
        Element element = parent.addElement( "wsdl", "operation" );
        element.setAttribute( "name", operation.getName() );
        Element soapOperation = element.addElement( prefix, "operation" );
        // soapAction is always written, as an empty string when null.
        soapOperation.setAttribute( "soapAction", soapAction == null ? "" : soapAction );
        // The style attribute is written only when the parsed element had one, but its value is
        // the writer's style, which follows the factory's choice.
        if ( style != null )
            writer.writeStyle( soapOperation );

        if ( input != null )
            input.writeWSDL( element, "input", prefix, rpc );
        if ( output != null )
            output.writeWSDL( element, "output", prefix, rpc );
        for ( int i = 0; faults != null && i < faults.length; i++ )
            faults[i].writeWSDL( element, "fault", prefix, rpc );
    }
}
