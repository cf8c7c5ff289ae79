package electric.service.descriptor;

import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.service.descriptor.initializer.Constructor;
import electric.util.Context;
import electric.util.array.ArrayUtil;
import electric.util.constructor.Factory;
import electric.util.constructor.IInstantiator;
import electric.util.string.Strings;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;

import java.io.File;
import java.io.IOException;

/**
 * Represents a service descriptor. There is one to one mapping between
 * a ServiceDescriptor instance and a XML service deployment descriptor file.
 */

public final class ServiceDescriptor implements IGLUELoggingConstants, IGLUEContextConstants {
	private static final String XML_EXTENSION = ".xml";
	private static final String DEFAULT_DESCRIPTION = "No Description";
	private static final float DEFAULT_PRIORITY = 5;
	
	public String activation;
	public String dataDirectory;
	public String description;
	public String endpoint;
	public String namespace;
	public boolean publish;
	public String soapAction;
	public float priority = DEFAULT_PRIORITY;
	public String style;
	public String use;
	public String version;
	public String targetNamespace;
	public String[] xmlInclude = new String[ 0 ];


	public String[] inboundSoapRequestInterceptor = new String[ 0 ];
	public String[] outboundSoapResponseInterceptor = new String[ 0 ];
	
	public String[] intf = new String[ 0 ];
	public MethodDescriptor[] methods = new MethodDescriptor[ 0 ];
	
	public Element[] dataHandler = new Element[ 0 ];
	public IInstantiator instantiator;

	/**
	 * Shared by all descriptors. addInitializer changes the set for every descriptor that has not
	 * yet run its initializers. Constructor always runs first, and later ones run in the order
	 * they were added.
	 */
	private static IInitializer[] initializers = {
		new Constructor()
	};
	
	public Element[] extensibilityElements = new Element[ 0 ];


	private transient Context context = new Context();
	private transient Object serviceObject = null;
	private transient boolean classLoaderSet = false;

	
	public ServiceDescriptor(){
	}

/**
 * 
 * @param descriptor used to construct a ServiceDescriptor
 * 
 * @throws ParseException
 */
	
	public ServiceDescriptor( Document descriptor ) throws ParseException {
		// setDefaults removes the elements it reads from the root of this document.
		readDescriptor( new Document( descriptor ) );
	}

/**
 * Initializes the ServiceDescriptor with a constructor or factory instantiator
 *
 * @param className name of the class to instantiate
 * @param intf String array of interfaces
 * @param methodFactory name of the factory method, or null to use a constructor
 * @param constructorArgs constructor arguments
 */
	
	public ServiceDescriptor( String className, String[] intf, String methodFactory, String[] constructorArgs ) {
		if ( methodFactory == null ) {
			instantiator = new electric.util.constructor.Constructor( className, constructorArgs );
		} else {
			instantiator = new Factory( className, methodFactory, constructorArgs );
		}
		this.intf = intf;
	}

	public boolean isFactory() {
		return instantiator instanceof Factory;
	}

/**
 *	Instantiates the ServiceDescriptor from an XML file
 *
 * @param xmlFile the descriptor file
 */
	
	public ServiceDescriptor( File xmlFile ) throws ParseException {
		readDescriptor( xmlFile );
	}	

/**
 *	Sets the Context Object of the ServiceDescriptor 
 *
 * @param context Context Object that need to be set
 */
	
	public void setContext( Context context ) {
		this.context = context;
	}

/**
 *	Get the Context Object in the ServiceDescriptor 
 *
 * @return Context Object
 *
 * @exception Throwable
 */
	
	public Context getContext() throws Throwable {
		// The first access without an explicit class loader runs the initializers with a null
		// loader.
		if ( !classLoaderSet ) {
			setClassLoader( null );
		}

		return context;
	}

/**
 * Returns the service descriptor document
 *
 * @return Document for the service descriptor
 */

	public Document getDocument() {
		Document document = new Document();
		Element service = document.addElement( "service" );
		writeDefaults( service );

		// Extensibility elements are appended after the known elements, so unknown children of a
		// read descriptor survive a write.
		for ( int i=0; i<extensibilityElements.length; i++ ) {
			service.addElement( extensibilityElements[ i ] );
		}
		
		return document;
	}

	public Element[] getExtensibilityElements() {
		return extensibilityElements;
	}

	/**
	 * Returns the first element with that name, or null when none matches.
	 */
	public Element getExtensibilityElement( String name ) {
		for ( int i=0; i<extensibilityElements.length; i++ ) {
			if ( extensibilityElements[ i ].getName().equals( name ) ) {
				return extensibilityElements[ i ];
			}
		}
		
		return null;
	}

	/**
	 * Never returns null; when no element matches, the result is an empty array.
	 */
	public Element[] getExtensibilityElements( String name ) {
		Element[] elements = new Element[ 0 ];
		for ( int i=0; i<extensibilityElements.length; i++ ) {
			if ( extensibilityElements[ i ].getName().equals( name ) ) {
				elements = (Element[])ArrayUtil.addElement( elements, extensibilityElements[ i ] );
			}
		}
		
		return elements;
	}

	public void addExtensibilityElement( Element element ) {
		extensibilityElements = (Element[])ArrayUtil.addElement( extensibilityElements, element );
	}


/**
 * Reads service descriptor xml file.
 *
 * @param descriptorFile
 * @exception electric.xml.ParseException
 */
	
	private void readDescriptor( File descriptorFile ) throws ParseException {
		readDescriptor( new Document( descriptorFile ) );
	}
	
	private void readDescriptor( Document descriptor ) {
		setDefaults( descriptor.getRoot() );
	}
	
/**
 * Creates an electric service descriptor for the specified java class.
 *
 * @param className name of the class to instantiate
 * @param intf String array of interfaces
 * @param methodFactory name of the factory method, or null to use a constructor
 * @param directory directory the XML file is written to
 * @param descriptorPath name of the XML file to generate
 * @return file that was generated.
 *
 * @exception java.io.IOException
 */
	
	public static File create( String className, String[] intf, String methodFactory, String directory, String descriptorPath ) throws IOException {
		ServiceDescriptor descriptor = new ServiceDescriptor( className, intf, methodFactory, new String[ 0 ] );
		return save( directory, descriptor.getDocument(), descriptorPath );
	}
	
/**
 * Saves a service descriptor document as an XML file.
 *
 * @param directory directory the XML file is written to
 * @param doc the document to write
 * @param path name of the XML file to generate
 * @return file that was generated.
 *
 * @exception java.io.IOException
 */
	
	public static File save( String directory, Document doc, String path ) throws IOException {
		// The ".xml" check ignores case. For example, "svc" becomes "svc.xml", while "svc.XML" is
		// left unchanged.
		if ( !path.toLowerCase().endsWith( XML_EXTENSION ) ) {
			path += XML_EXTENSION;
		}
		File file = new File( directory, path );
		// Creates missing parent directories before writing, so a nested descriptor path can be
		// saved in one call.
		new File( file.getParent() ).mkdirs();
		doc.write( file );
		
		return file;
	}

	public void setClassLoader( ClassLoader loader ) throws Throwable {
		// The flag is set before the initializers run. An initializer that calls getContext or
		// getObject therefore does not re-enter, and an initializer that throws is not retried on
		// the next access.
		classLoaderSet = true;
		for ( int i=0; i<initializers.length; i++ ) {
			initializers[ i ].create( this, loader );
		}
	}

	public Object getObject() throws Throwable {
		if ( !classLoaderSet ) {
			setClassLoader( null );
		}
		return serviceObject;
	}

	public void setObject( Object object ) {
		this.serviceObject = object;
	}

	public static void addInitializer( IInitializer initializer ) {
		initializers = (IInitializer[])ArrayUtil.addElement( initializers, initializer );
	}
	
	/**
	 * Each known element is removed as it is read. The loop at the end relies on this: whatever
	 * children remain become extensibility elements, so any new known element must be removed
	 * above that loop.
	 */
	private void setDefaults( Element service ) {
		Element activationElement = service.removeElement( "activation" );
		activation = activationElement != null ? activationElement.getString() : null;
		Element dataDirectoryElement = service.removeElement( "dataDirectory" );
		dataDirectory = dataDirectoryElement != null ? dataDirectoryElement.getString() : null;
		Element descriptionElement = service.removeElement( "description" );
		description = descriptionElement != null ? descriptionElement.getString() : DEFAULT_DESCRIPTION;
		dataHandler = getValues( "dataHandler", service );
		Element endpointElement = service.removeElement( "endpoint" );
		endpoint = endpointElement != null ? endpointElement.getString() : null;
		inboundSoapRequestInterceptor = getStringValues( "inboundSoapRequestInterceptor", service );
		intf = getStringValues( "interface", service );
		methods = getMethodDescriptors( service );
		outboundSoapResponseInterceptor = getStringValues( "outboundSoapResponseInterceptor", service );
		Element namespaceElement = service.removeElement( "namespace" );
		namespace = namespaceElement != null ? namespaceElement.getString() : null;
		Element publishElement = service.removeElement( "publish" );
		// A missing publish element means true, and the same default is passed to getBoolean.
		publish = publishElement != null ? Strings.getBoolean( publishElement.getString(), true ) : true;
		Element soapActionElement = service.removeElement( "soapAction" );
		soapAction = soapActionElement != null ? soapActionElement.getString() : null;
		Element priorityElement = service.removeElement(  "priority" );
		// A missing priority element gives 5. When written back, the value appears as "5.0".
		priority = priorityElement != null ? priorityElement.getFloat() : DEFAULT_PRIORITY;
		Element styleElement = service.removeElement( "style" );
		// Style is lowercased on read, so it is written back in lower case.
		style = styleElement != null ? styleElement.getString().toLowerCase() : null; 
		Element useElement = service.removeElement( "use" );
		use = useElement != null ? useElement.getString() : null;
		Element targetNamespaceElement = service.removeElement( "targetNamespace" );
		targetNamespace = targetNamespaceElement != null ? targetNamespaceElement.getString() : null;
		xmlInclude = getStringValues( "xmlInclude", service );

		Element constructorElement = service.removeElement( "constructor" );
		// A constructor element takes precedence. Without one, the factory element, which may be
		// absent, is passed to Factory.
		if ( constructorElement != null ) {
			instantiator = new electric.util.constructor.Constructor( constructorElement );
		} else {
			instantiator = new Factory( service.removeElement( "factory" ) );
		}

		// search container specific elements
		Elements children = service.getElements();
		while ( children.hasMoreElements() ) {
			addExtensibilityElement( children.next() );
		}
	}
	
	private void writeDefaults( Element service ) {
		// The instantiator is written first, and the remaining elements follow in a fixed order.
		// Null single values are skipped, while publish and priority are always written.
		instantiator.writeDescriptor( service );
		writeElement( service, "activation", activation );
		writeElement( service, "dataDirectory", dataDirectory );
		writeElement( service, "description", description );
		writeElement( service, "endpoint", endpoint );
		writeElement( service, "namespace", namespace );
		writeElement( service, "publish", publish+"" );
		writeElement( service, "soapAction", soapAction );
		writeElement( service, "priority", Float.toString( priority ) );
		writeElement( service, "style", style );
		writeElement( service, "use", use );
		writeElement( service, "targetNamespace", targetNamespace );
		writeElements( service, "xmlInclude", xmlInclude );
		writeElements( service, "outboundSoapResponseInterceptor", outboundSoapResponseInterceptor );
		writeElements( service, "inboundSoapRequestInterceptor", inboundSoapRequestInterceptor );
		writeElements( service, "interface", intf );
		writeMethods( service );
		if ( dataHandler != null ) {
			for ( int i=0; i<dataHandler.length; i++ ) {
				service.addElement( dataHandler[ i ] );
			}
		}
	}
	
	private void writeElement( Element service, String name, String value ) {
		if ( value != null ) {
			service.addElement( name ).setText( value );
		}
	}
	
	private void writeElements( Element service, String name, String[] values ) {
		if ( values != null ) {
			for ( int i=0; i<values.length; i++ ) {
				service.addElement( name ).setText( values[ i ] );
			}
		}
	}
	
	private Element[] getValues( String tag, Element element ) {
		Elements elements = element.removeElements( tag );
		Element[] values = new Element[ 0 ];
		while ( elements.hasMoreElements() ) {
			values = (Element[])ArrayUtil.addElement( values, elements.next() );
		}
		
		return values;
	}

	private String[] getStringValues( String tag, Element element ) {
		Elements elements = element.removeElements( tag );
		String[] values = new String[ 0 ];
		while ( elements.hasMoreElements() ) {
			String value = elements.next().getString();
			// Null or empty entries are dropped, so an empty element such as an empty interface
			// tag adds nothing to the array.
			if ( value != null && !value.equals( "" ) ) {
				values = (String[])ArrayUtil.addElement( values, value );
			}
		}
		
		return values;
	}

	/**
	 * Each method element becomes a descriptor. When there are none, the result is an empty array,
	 * not null.
	 */
	private MethodDescriptor[] getMethodDescriptors( Element service ) {
		Elements elements = service.removeElements( "method" );
		MethodDescriptor[] values = new MethodDescriptor[ 0 ];
		while ( elements.hasMoreElements() ) {
			values = (MethodDescriptor[])ArrayUtil.addElement( values, new MethodDescriptor( elements.next() ) );
		}
		
		return values;
	}

	private void writeMethods( Element service ) {
		for ( int i=0; i<methods.length; i++ ) {
			writeMethod( service, methods[ i ] );
		}
	}
	
	private void writeMethod( Element service, MethodDescriptor method ) {
		method.writeMethod( service );
	}
}
