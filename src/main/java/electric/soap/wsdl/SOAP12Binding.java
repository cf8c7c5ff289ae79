/*
 * WSDL binding for SOAP 1.2, guarded by a one-way enable/disable switch: both constructors and
 * writeWSDL throw IllegalStateException unless enable() succeeded. Parsing reads the
 * soap12:binding element's transport and style, defaulting them to the SOAP HTTP transport URI and
 * "document", and reads an optional optimizations element. writeWSDL emits these back and then
 * writes each operation under the binding element.
 */
package electric.soap.wsdl;

import electric.glue.IGLUELoggingConstants;
import electric.service.descriptor.MethodDescriptor;
import electric.soap.SOAPOptimizations;
import electric.util.Context;
import electric.util.license.Enabler;
import electric.util.log.Log;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.wsdl.loader.WSDLLoader;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.schema.SchemaException;

public final class SOAP12Binding extends SOAPBinding implements IGLUELoggingConstants
{
    private static boolean enabled;
    private static boolean allowEnable = true;

    public SOAP12Binding( WSDL wsdl, String targetNamespace, Element element )
    	throws WSDLException, SchemaException
    {
    	super( wsdl, targetNamespace, element, "http://schemas.xmlsoap.org/wsdl/soap12/" );

		// Java requires super(...) to come first, so base-class parsing has already run when a
		// disabled feature is rejected here.
		checkEnabled();

        Element ebinding = element.getElement( "http://schemas.xmlsoap.org/wsdl/soap12/", "binding" );
        this.transport = ebinding.getAttributeValue( "transport" );
        if (this.transport == null) {
            this.transport = "http://schemas.xmlsoap.org/soap/http";
        }

        this.style = ebinding.getAttributeValue( "style" );
        if (this.style == null) {
            this.style = "document";
        }

			
		Element optimizationsElement = element.getElement( "optimizations" );
		if ( optimizationsElement != null )
			optimizations = SOAPOptimizations.getSOAPOptimizations( optimizationsElement );
    }

    public SOAP12Binding( WSDL wsdl, String namespace, String name, MethodDescriptor[] descriptors, Context context )	
    	throws WSDLException, SchemaException
    {
    	super( wsdl, namespace, name, descriptors, context );

		checkEnabled();
    }

    public Element writeWSDL( Element parent )
    {
		checkEnabled();
		
		Element element = writeWSDLBinding( parent );
        Element ebinding = element.addElement( "soap12", "binding" );
        // The style is lowercased on output, so a parsed "RPC" is written as "rpc".
        ebinding.setAttribute( "style", this.style.toLowerCase() );
        ebinding.setAttribute( "transport", this.transport );
        
        // The tme:optimizations element is written only when optimizations is non-null.
        if ( optimizations != null )
		{
			Element optimizationsElement = element.addElement( "tme", "optimizations" );
			optimizations.writeSOAPOptimizations( optimizationsElement );
		}

        for ( int i = 0; i < this.operations.length; i++ )
            this.operations[i].writeWSDL( element );

        return element;
    }
    
    public SOAPOptimizations getOptimizations()
    {
    	return optimizations;
    }
    
    public static void enable()
    {
    	if ( enabled )
			return;
			
		if ( !allowEnable )
			throw new IllegalStateException( "Virtual Service cannot be enabled once it is disabled" );
			
		enabled = Enabler.enable();
		if ( !enabled && Log.isLogging( WARNING_EVENT ) )
			Log.log( WARNING_EVENT, "virtual service feature cannot be enabled" );
    }

    public static void disable()
    {
    	enabled = false;
    	allowEnable = false;
    	
    	// Clearing the WSDL loader's cache means definitions loaded earlier are not reused from
    	// that cache.
    	WSDLLoader.clearCache();
    	Log.log( WARNING_EVENT, "SOAP 1.2 feature disabled" );
    }
    
    private void checkEnabled()
    {
		if ( !enabled )
			throw new IllegalStateException( "SOAP 1.2 is disabled" );
    }
}
