package electric.soap.wsdl;

import electric.service.descriptor.MethodDescriptor;
import electric.soap.ISOAPAction;
import electric.soap.ISOAPConstants;
import electric.soap.ISOAPOperationNamespace;
import electric.soap.ISOAPResultName;
import electric.soap.SOAPOptimizations;
import electric.util.Context;
import electric.util.array.ArrayUtil;
import electric.util.reflect.IOperation;
import electric.wsdl.Binding;
import electric.wsdl.IWSDLConstants;
import electric.wsdl.Operation;
import electric.wsdl.PortType;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.schema.SchemaException;

/**
 * A SOAP binding is an abstract definition of the operational aspects of a SOAP
 * service.
 */
public class SOAPBinding extends Binding implements IWSDLConstants, ISOAPConstants
{
    
    /**
     * Reflected bindings fall back to this static default, while a parsed binding with no style
     * attribute becomes "document". The setter affects only bindings constructed after the change.
     */
    private static String             defaultStyle                  = "rpc";
    private static ISOAPAction        defaultSOAPAction             = new TMESOAPAction();
    private static ISOAPOperationNamespace defaultSOAPOperationNamespace = new TMESOAPOperationNamespace();
    private static ISOAPResultName    defaultSOAPResultName         = new TMESOAPResultName();
    
    
    protected String                  transport;
    protected String                  style;
    protected SOAPOperation[]         operations                    = new SOAPOperation[0];
    protected SOAPOptimizations       optimizations;
    protected String                  bindingNamespace              = "http://schemas.xmlsoap.org/wsdl/soap/";
    
    
    /**
     * Creates a SOAPBinding from the given wsdl.
     * 
     * @param wsdl
     *            the WSDL document that this binding belongs to.
     * @param targetNamespace
     *            the target namespace of the WSDL document.
     * @param bindingElement
     *            the element describing this binding.
     * @param namespace
     *            the namespace of the SOAP binding extension elements.
     */
    
    public SOAPBinding( WSDL wsdl, String targetNamespace, Element bindingElement, String namespace )
        throws WSDLException, SchemaException
    {
        super( wsdl, targetNamespace, bindingElement );
        bindingNamespace = namespace;
        // A binding element in the given namespace is required, because its attributes are read
        // without a null check.
        Element element = bindingElement.getElement(namespace, "binding" );
        transport = element.getAttributeValue( "transport" );
        if ( transport == null )
            transport = "http://schemas.xmlsoap.org/soap/http";
        style = element.getAttributeValue( "style" );
        if ( style == null )
            style = "document";
        // Operations are stored in document order, and writeWSDL later emits them in that order.
        Elements elements = bindingElement.getElements( "operation" );
        while ( elements.hasMoreElements() )
        {
            Element operation = elements.next();
            SOAPOperation soapOperation = SOAPOperationFactory.getSOAPOperation( this, operation );
            addSOAPOperation( soapOperation );
        }
        // This is looked up by the unqualified name "optimizations". When it is absent the field
        // stays null and writeWSDL omits it.
        element = bindingElement.getElement( "optimizations" );
        if ( element != null )
        {
            optimizations = SOAPOptimizations.getSOAPOptimizations( element );
        }
    }
    
    
    /**
    Creates a SOAPBinding that reflects upon the given array of service methods.
    
    @param wsdl    the WSDL document that this binding belongs to.
    @param namespace    the target namespace for this binding
    @param name        the unqualified name of the service
    @param methods    an array of service methods
    @param context    any additional context properties
    */
    
    public SOAPBinding( WSDL wsdl, String namespace, String name, MethodDescriptor [] methods, Context context ) throws WSDLException, SchemaException
    {
        super( wsdl, namespace, name );
        portType = new PortType( namespace, name );
        transport = "http://schemas.xmlsoap.org/soap/http";
        style = (String) Context.getProperty( context, "style" );
        if ( style == null )
            style = defaultStyle;
        // An rpc style (any case) defaults use to "encoded", any other style to "literal"; so
        // "RPC" gives "encoded" and "document" gives "literal".
        String use = (String) context.getProperty( "use", style.equalsIgnoreCase( "rpc" )?"encoded":"literal");
        
        // use assigned soapOperationNamespace if one is supplied... otherwise use default
        Object soapOperationNamespace = context.getStringProperty("namespace");
        if ( soapOperationNamespace == null)
            soapOperationNamespace = defaultSOAPOperationNamespace;
        
        
        // As with the namespace, this is either the context value or the default ISOAPAction
        // object.
        Object soapAction = context.getProperty("soapAction");
        
        // if not assigned soapAction
        if ( soapAction == null)
        {
            soapAction = defaultSOAPAction;
        }
        
        // The full array and the index are both passed on. Each abstract operation goes into the
        // portType in the same order as its SOAP operation here.
        for ( int i = 0; i < methods.length; i++ )
        {
            SOAPOperation op = SOAPOperationFactory.getSOAPOperation( this, methods, i, soapOperationNamespace, use, soapAction, context );
            portType.addOperation( op.getOperation() );
            addSOAPOperation( op );
        }
        // Reflected bindings always carry server-side optimizations, so their written WSDL always
        // includes the optimizations element.
        optimizations = SOAPOptimizations.getServerSideSOAPOptimizations();
    }
    
    
    /**
     * Returns a printable representation of the SOAPBinding.
     * @return a String specifying the binding's namespace and name.
     */
    
    public String toString()
    {
        return "SOAPBinding( " + targetNamespace + ":" + name + " )";
    }
    
    
    /**
     * Returns the binding's style.
     * @return should be either "document" or "rpc".
     */
    
    public String getStyle()
    {
        return style;
    }
    
    
    public static void setDefaultStyle( String style )
    {
        defaultStyle = style;
    }
    
    
    public static String getDefaultStyle()
    {
        return defaultStyle;
    }
    
    
    /**
     * Returns the binding's transport (usually a URL with the form "http://schemas.xmlsoap.org/soap/*"
     * @return the binding's transport.
     */
    
    public String getTransport()
    {
        return transport;
    }
    
    
    /**
     * Adds a soap operation to the binding.
     * @param operation the operation to be added.
     */
    
    protected void addSOAPOperation( SOAPOperation operation )
    {
        operations = (SOAPOperation[]) ArrayUtil.addElement(operations, operation );
    }
    
    
    /**
     * Returns the soap operation for the given abstract operation (defined in the portType).
     * @param operation the Operation for which to find the related soap operation.
     * @return the located SOAPOperation or null.
     */
    
    public SOAPOperation getSOAPOperation( Operation operation )
    {
        // This matches by identity, so the argument must be the same Operation instance the SOAP
        // operation holds. It returns null when none matches.
        for ( int i = 0; i < operations.length; i++ )
            if ( operations[i].getOperation() == operation )
                return operations[i];
        return null;
    }
    
    
    /**
     * Returns an array of all the soap operations.
     * @return an array of all the soap operations.
     */
    
    public SOAPOperation [] getSOAPOperations()
    {
        // This is the internal array, not a copy, so changes to its elements affect this binding.
        return operations;
    }
    
    
    public IOperation [] getOperations()
    {
        // The SOAPOperation[] is returned as IOperation[]; storing anything that is not a
        // SOAPOperation into it throws ArrayStoreException.
        return operations;
    }
    
    
    /**
     * Returns the result name to be used when constructing the method.
     */
    
    public static String getSOAPResultName( String name )
    {
        // This uses whichever result-name strategy is currently installed, shared by all bindings.
        return defaultSOAPResultName.getSOAPResultName( name );
    }
    
    
    public Element writeWSDL( Element parent )
    {
        return writeWSDLSOAPBinding( parent ); 
    }
    
    
    protected Element writeWSDLSOAPBinding( Element parent )
    {
        Element element = super.writeWSDL( parent );
        Element binding = element.addElement( "soap", "binding" );
        // The style is lowercased on output, so "RPC" is written as "rpc".
        binding.setAttribute( "style", style.toLowerCase() );
        binding.setAttribute( "transport", transport );
        
        // write soap optimization values only when present
        if ( optimizations != null )
        {
            // This local shadows the field, so the field must be reached through this.
            Element optimizations = element.addElement( "tme", "optimizations" );
            this.optimizations.writeSOAPOptimizations( optimizations );
        }
        
        // Operations are written after the binding and optimizations children, in stored order.
        for ( int i = 0; i < operations.length; i++ )
            operations[i].writeWSDL( element );
        return element;
    }
    
    
    public SOAPOptimizations getOptimizations()
    {
        return optimizations;
    }
    
    
    public String getBindingNamespace()
    {
        return bindingNamespace;
    }
    
    
    public void setBindingNamespace( String bindingNamespace )
    {
        this.bindingNamespace = bindingNamespace;
    }
    
    
    /**
     * Specifies the defaultSOAPAction implementation to be used in the absence of specific information. By default it is a TMESOAPAction.
     * @param defaultSOAPAction
     */
    
    public static void setDefaultSOAPAction( ISOAPAction defaultSOAPAction )
    {
        SOAPBinding.defaultSOAPAction = defaultSOAPAction;
    }
    
    
    /**
     * Specifies the defaultSOAPOperationNamespace implementation to be used in the absence of specific information. By default it is a TMESOAPOperationNamespace.
     * @param defaultSOAPOperationNamespace
     */
    
    public static void setDefaultSOAPOperationNamespace( ISOAPOperationNamespace defaultSOAPOperationNamespace )
    {
        SOAPBinding.defaultSOAPOperationNamespace = defaultSOAPOperationNamespace;
    }
    
    /**
     * Specifies the defaultSOAPResultName implementation to be used in the absence of specific information. By default it is a TMESOAPResultName.
     * @param defaultSOAPResultName
     */
    
    public static void setDefaultSOAPResultName( ISOAPResultName defaultSOAPResultName )
    {
        SOAPBinding.defaultSOAPResultName = defaultSOAPResultName;
    }



}
