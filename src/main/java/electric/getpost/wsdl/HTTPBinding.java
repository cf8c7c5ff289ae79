/*
 * Models a WSDL binding whose operations are reached over plain HTTP with either the GET or the
 * POST verb. One constructor reads an existing <binding> element: it takes the verb from its http
 * binding child and builds an HTTPOperation for each <operation>. The other constructor builds
 * both the binding and a matching port type from an array of Java methods. The httpOperations
 * array links each port type Operation to its HTTP details, and writeWSDL turns the binding back
 * into XML with its verb and every operation.
 */
package electric.getpost.wsdl;

import electric.util.array.ArrayUtil;
import electric.wsdl.Binding;
import electric.wsdl.Operation;
import electric.wsdl.PortType;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;

/**
 * HTTP binding implementation
 */
public final class HTTPBinding extends Binding
{
    /**
     * True for GET. Any other verb, including POST, is stored as false and later reported as POST.
     */
    private boolean       get;
    /**
     * Starts empty and grows by one element per added operation, in the order of the WSDL elements
     * or of the method array.
     */
    private HTTPOperation[] httpOperations = new HTTPOperation[ 0 ];
    
    /**
     * constructor
     */
    public HTTPBinding( WSDL wsdl, String namespace, Element binding )
        throws WSDLException, SchemaException
    {
        super( wsdl, namespace, binding );
        
        Element httpBinding = binding.getElement( "http://schemas.xmlsoap.org/wsdl/http/", "binding" );        
        // A binding without a verb is rejected, because GET versus POST decides how each
        // operation's input is written.
        String  verb = httpBinding.getAttributeValue( "verb" );
        
        if ( verb == null )
        {
            throw new WSDLException( "HTTP <binding> is missing verb attribute" );
        }
        
        // The comparison ignores case, so "get" also selects GET.
        get = "GET".equalsIgnoreCase( verb );
        
        Elements elements = binding.getElements( "operation" );
        while ( elements.hasMoreElements() )
        {
            // Each HTTPOperation calls getHTTPOperation while it is being constructed, so adding
            // them one at a time lets a repeated operation name bind to the next Operation not yet
            // claimed.
            addHTTPOperation( new HTTPOperation( this, elements.next() ) );
        }
    }
    
    
    /**
     * constructor
     */
    public HTTPBinding( WSDL wsdl, String namespace, String name, Method[] methods, boolean get, String messages )
        throws WSDLException, SchemaException
    {
        // The binding and port type share the name formed by name + messages.
        super( wsdl, namespace, name + messages );
        
        // Because the port type is built here before any operations, each operation can be added
        // to it as it is created.
        portType = new PortType( namespace, name + messages );
        
        this.get = get;
        
        for( int i=0; i<methods.length; i++ )
        {
            HTTPOperation operation = new HTTPOperation( this, methods[i], i, messages );
            portType.addOperation( operation.getOperation() );
            addHTTPOperation( operation );
        }
    }
    
    
    /** returns a string representation  */
    public String toString()
    {
        return "HTTPBinding( "+targetNamespace+":"+name+" )";
    }
    
    
    /** is the http verb GET?, otherwise it's POST  */
    public boolean isGet()
    {
        return get;
    }
    
    
    /** returns GET or POST */
    public String getVerb()
    {
        return get ? "GET" : "POST";
    }
    
    
    /**
     * adds an HTTP operation
     */
    private void addHTTPOperation( HTTPOperation httpOperation )
    {
        httpOperations = (HTTPOperation[]) ArrayUtil.addElement( httpOperations, httpOperation );        
    }
    
    
    /**
     * returns the HTTPOperation definition associated with the given Operation object, null if not found 
     */
    HTTPOperation getHTTPOperation( Operation operation )
    {
        for( int i=0; i<httpOperations.length; i++ )
        {
            // Matches by identity, not by name, so two distinct Operation objects that share a
            // name stay apart.
            if ( httpOperations[i].getOperation() == operation )
            {
                return httpOperations[i];
            }
        }
        
        return null;
    }
    
    
    /**
     * write out this <binding> element
     */
    public Element writeWSDL( Element definitions )
    {
        Element binding = super.writeWSDL( definitions );
        
        //add <http:binding> element
        Element httpBinding = binding.addElement( "http", "binding" );
        // The verb is written from the boolean, so a binding read with any verb other than GET is
        // written back as POST.
        httpBinding.setAttribute( "verb", getVerb() );
        
        for ( int i = 0; i < httpOperations.length; i++ )
            httpOperations[i].writeWSDL( binding );
                
        return binding;
    }
}
