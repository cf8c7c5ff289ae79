/*
 * Maps a WSDL RPC/literal operation onto a SOAPOperation's parameter list, and reads and writes
 * bodies wrapped in an element named after the operation (request) or the operation plus
 * "Response" (response). Construction needs enable() to have succeeded; it then derives the names
 * and builds In, Out, InOut and Return parameters from the operation's message parts, ordered by
 * argNames when present. The writers add the wrapper under Body, with prefix "n" bound to the
 * input or output namespace, and hand back a LiteralWriter to fill it; the reader starts at Body's
 * first element. Once disable() has been called, enable() throws.
 */
package electric.soap.wsdl;

import electric.glue.IGLUELoggingConstants;
import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.soap.rpc.In;
import electric.soap.rpc.InOut;
import electric.soap.rpc.Out;
import electric.soap.rpc.Parameter;
import electric.soap.rpc.Return;
import electric.soap.util.SOAPEnvelopes;
import electric.util.license.Enabler;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.wsdl.IWSDLConstants;
import electric.wsdl.Part;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

public class RPCLitSOAPWriter implements ISOAPWriter, IWSDLConstants 
{
    /**
     * Both wrappers use this one prefix, bound per element to the input or output namespace.
     */
    protected static final String SMALL_PREFIX = "n";
    private static boolean enabled;
    /**
     * Cleared by disable() and never set back in this class, so disabling is permanent for the
     * class.
     */
    private static boolean allowEnable = true;
    
    private SOAPOperation operation;
    private String requestName;
    private String responseName;
    private String namespace;
    
    public RPCLitSOAPWriter( SOAPOperation operation )
    	throws SchemaException 
    {
        // Checked before the operation is touched, so a disabled feature fails with
        // IllegalStateException and leaves the operation unchanged.
        checkEnabled();

        this.operation = operation;
        setParameters();
    }
    
    public IReader getReader( SOAPMessage message )
    {
    	return new LiteralReader( message.getBody().getFirstElement(), operation.getNamespaces() );
    }
    
    public IWriter getResponseWriter( SOAPMessage message )
    {
    	Element parent = message.getBody().addElement();
    	setWrappedName( parent, responseName, operation.getOutput().namespace );
    	// Type information is written unless the message has type omission switched on.
    	return new LiteralWriter( parent, operation.getNamespaces(), !message.getOptimizations().getTypeOmission() );
    }
    
    public IWriter getRequestWriter( SOAPMessage message )
    {
    	Element parent = message.getBody().addElement();
    	setWrappedName( parent, requestName, operation.getInput().namespace );
    	return new LiteralWriter( parent, operation.getNamespaces(), !message.getOptimizations().getTypeOmission() );    	
    }

    private void setWrappedName( Element element, String name, String namespace )
    {
    	//create a element with a wrapped name
    	element.setNamespace( SMALL_PREFIX, namespace );
		element.setName( SMALL_PREFIX, name );
    }

	public SOAPOptimizations selectOptimizations( SOAPOptimizations optimizations )
    {
		//literal messages have no guaranteed type encoding
		//so we cannot omit types for polymorphic service
		if ( !operation.isPolymorphic() && optimizations.getTypeOmission() )
			return SOAPOptimizations.DEFAULT;
			
        return SOAPOptimizations.NONE;
    }
    
    public boolean isRPC()
    {
        return false;
    }
    
    public void writeStyle( Element binding )
    {
        binding.setAttribute( "style", "rpc" );
    }

    public void setDocument( SOAPMessage message, SOAPOptimizations optimizations )
    {
        message.setDocument( SOAPEnvelopes.newLiteralEnvelope( operation.getVersion() ), optimizations );
    }
    
    public void setParameters()
        throws SchemaException
    {
        // For example, an operation named "getQuote" gives the request wrapper "getQuote" and the
        // response wrapper "getQuoteResponse".
        requestName = operation.getOperation().getName();
        responseName = requestName + "Response";
        
        if ( operation.getOperation().getArgNames() != null )
            setOrderedParameters();
        else
            setUnorderedParameters();
    }

    private void setUnorderedParameters()
        throws SchemaException
    {
        // Reset to empty, so addParameter builds the list afresh and setInOut only sees the input
        // parameters added below.
        operation.parameters = new Parameter[ 0 ];
        
        Part[] in = operation.getOperation().getInput().getMessage().getParts();
        boolean forceNoOptimize = operation.isPolymorphic();
        for( int i=0; i<in.length; i++ ) 
        {
            SchemaElement element = new SchemaElement( in[i].getName(), in[i].getType(), false );
            element.setDisableTypeOmission( forceNoOptimize );
            // Request indexes are 1-based and follow the order of the input parts.
            operation.addParameter( new In(element, i+1) );
        }

        Part[] out = operation.getOperation().getOutput().getMessage().getParts();
        for( int i=0; i<out.length; i++ ) 
        {
            // An output part that shares its name with an already added parameter upgrades that
            // parameter to InOut instead of adding a new one.
            if ( setInOut( out, i ) )
                continue;
                
            SchemaElement element = new SchemaElement( out[i].getName(), out[i].getType(), false );
            element.setDisableTypeOmission( forceNoOptimize );
            // The first remaining output part becomes the return value, and later ones become Out
            // parameters. For example, inputs (a, b) and outputs (b, r, s) give a In(1), b
            // InOut(2), r as the return value and s Out.
            if ( operation.getReturnValue() == null )
                operation.setReturnValue( new Return(element) );
            else
                operation.addParameter( new Out(element) );
        }
    }

    private boolean setInOut( Part out[], int index )
        throws SchemaException
    {
        for ( int i=0; i<operation.parameters.length; i++ ) 
        {
            if ( operation.parameters[i].getName().equals(out[index].getName()) ) {
                // The InOut reuses the input's schema element and request index, so the output
                // part's type is not used.
                In in = (In)operation.parameters[i];
                operation.parameters[i] = new InOut(in.getSchemaElement(), in.requestIndex);
                return true;
            }
        }
        return false;
    }
    
    private void setOrderedParameters()
        throws SchemaException
    {            
        Part[] out = operation.getOperation().getOutput().getMessage().getParts();
        String argNames[] = operation.getOperation().getArgNames();
        // One slot for each argName, filled in argName order below. The return value is kept
        // outside this array.
        operation.parameters = new Parameter[ argNames.length ];
        
        int requestIndex = 1;

        // Unlike the unordered path, this path also disables type omission when it is switched off
        // globally, not only for polymorphic operations.
        boolean forceNoOptimize = operation.isPolymorphic() || !SOAPOptimizations.isTypeOmissionEnabled();
        // The first output part that no named parameter shares its name with is the return value;
        // the others are handled as out or in-out arguments.
        Part result = null;
        for( int i = 0; i < out.length && result == null; i++ )
            if( !operation.getOperation().hasParameterWithName( out[i].getName() ) )
                result = out[i];

        if( result != null )
        {
            SchemaElement element = new SchemaElement( result.getName(), result.getType(), false );
            element.setDisableTypeOmission( forceNoOptimize );
            operation.setReturnValue( new Return(element) );
        }
        
        for( int i=0; i<argNames.length; i++ ) 
        {
            // A name that matches no part raises a SchemaException naming both the argument and
            // the method.
            Part part = operation.getOperation().getPart( argNames[i] );
            if ( part == null )
                throw new SchemaException( "unable to find parameter with name - " + argNames[i] + " on method " + requestName );

            Part in = operation.getOperation().getInput().getMessage().getPart( part.getName() );
            Part copyOut = operation.getOperation().getOutput().getMessage().getPart( part.getName() );
                
            SchemaElement element = new SchemaElement( part.getName(), part.getType(), false );
            element.setDisableTypeOmission( forceNoOptimize );
            // A part found only in the output becomes Out, and one only in the input becomes In; a
            // part in both becomes InOut. Out parameters take no request index, so with argNames
            // (x, y, z), where y is output-only, x gets 1 and z gets 2.
            if( in == null )
            	operation.parameters[i] = new Out(element);
            else if( copyOut == null )
                operation.parameters[i] = new In(element, requestIndex++);
            else
                operation.parameters[i] = new InOut(element, requestIndex++);
        }
    }
    
    public String getRequestName()
    {
        return requestName;
    }

    public void setRequestName( String requestName )
    {
        this.requestName = requestName;
    }

    public String getResponseName()
    {
        return responseName;
    }
    
    public void setResponseName( String responseName )
    {
        this.responseName = responseName;
    }
    
    public static void enable() {
        if ( enabled ) 
        	return;

        if ( !allowEnable )
        	throw new IllegalStateException( "RPC literal support cannot be enabled once it is disabled" );
        
        // Success depends on Enabler.enable(). If it fails, enabled stays false and a warning may
        // be logged; allowEnable is unchanged, so a later call can retry.
        enabled = Enabler.enable();
        if ( !enabled && Log.isLogging( IGLUELoggingConstants.WARNING_EVENT ) )
        	Log.log( IGLUELoggingConstants.WARNING_EVENT, "RPC literal support could not be enabled" );
    }
    
    public static boolean isEnabled() {
    	return enabled;
    }
    
    private void checkEnabled()
    {
		if ( !enabled )
			throw new IllegalStateException( "RPC literal support is disabled" );
    }
    
    public static void disable() {
        // Logs unconditionally, without checking whether the warning level is on.
        enabled = false;
        allowEnable = false;
        Log.log( ILoggingConstants.WARNING_EVENT, "RPC literal support is disabled" );
    }
}
