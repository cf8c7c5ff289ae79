/*
 * Holds one operation of an HTTPBinding: its name, its relative location and the port type
 * Operation it implements. When built from a WSDL <operation> element, it claims the first port
 * type operation with that name that the binding has not yet claimed. When built from a Java
 * method, it creates a new Operation with a part named "Body" and sets the location to "/" plus
 * the operation name. writeWSDL emits a urlEncoded input for GET bindings, a form-encoded MIME
 * input for POST, and an XML output taken from the Body part.
 */
package electric.getpost.wsdl;

import electric.wsdl.IWSDLConstants;
import electric.wsdl.Operation;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

/**
 * an HTTP operation
 */
public final class HTTPOperation implements IWSDLConstants
{
    private HTTPBinding  binding;
    private String       name;
    private String       location;
    private Operation    operation;
    
    public HTTPOperation( HTTPBinding binding, Element element )
        throws WSDLException
    {
        this.binding = binding;
        
        name = element.getAttributeValue( "name" );
        
        if ( name == null )
        {
            throw new WSDLException( "HTTP <operation> is missing name attribute" );
        }

        // The binding's port type must already be set here. If no unclaimed operation has this
        // name, operation is left null.
        operation = getOperation( name );
        
        Element httpOperation = element.getElement( "operation" );        
        // location comes from the nested operation element, not from the outer one.
        location = httpOperation.getAttributeValue( "location" );
        
        Element input  = element.getElement( "input" );
        Element output = element.getElement( "output" );
    }
    
            
    /**
     * constructor
     */
    public HTTPOperation( HTTPBinding binding, Method method, int i, String messages )
        throws WSDLException, SchemaException
    {
        this.binding = binding;
        operation = new Operation( binding.getWSDL(), binding.getNamespace(), method, i, messages, "Body", true );
        
        name = operation.getName();
        // For an operation named "echo", this gives the location "/echo".
        location = "/" + operation.getName();
    }
    
    
    /**
     * returns the Operation implementation associated with this binding
     */
    public Operation getOperation()
    {
        return operation;
    }
    
    
    /**
     * returns the port type operation associated with this name
     */
    private Operation getOperation( String name )
    {
        Operation[] ops = binding.getPortType().getOperations();
        
        for ( int i = 0; i < ops.length; i++ )
        {
            Operation op = ops[i];
            
            if ( op.getName().equals( name ) )
            {
                // Skipping operations the binding has already claimed maps repeated names
                // one-to-one onto HTTP operations, in document order.
                if ( binding.getHTTPOperation( op ) == null )
                {
                    return op;
                }
            }
        }
                
        return null;
    }
    
    
    /**
     * write this  as <operation>
     */
    public void writeWSDL( Element binding )
    {
        // Reuses whatever prefix the document already binds to the WSDL namespace, so the written
        // elements match the enclosing definitions.
        String prefix = binding.getNamespacePrefix( "http://schemas.xmlsoap.org/wsdl/" );
        
        Element operation = binding.addElement( prefix, "operation" );
        operation.setAttribute( "name", name );
        
        operation.addElement( "http", "operation" ).setAttribute( "location", location );
        
        //write <input>
        Element input = operation.addElement( prefix, "input" );
        input.setAttribute( "name", this.operation.getInput().getName() );
        
        if ( this.binding.isGet() )
        {
            input.addElement( "http", "urlEncoded" );
        }
        else
        {
            input.addElement( "mime", "content" ).setAttribute( "type", "application/x-www-form-urlencoded" );
        }
        
        //write <output>
        Element output = operation.addElement( prefix, "output" );
        output.setAttribute( "name", this.operation.getOutput().getName() );        
        output.addElement( "mime", "mimeXml" ).setAttribute( "part", "Body" );
    }
}
