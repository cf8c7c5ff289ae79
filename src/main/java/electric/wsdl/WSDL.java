/*
 * Represents a WSDL definition, either parsed from an XML document or built from Java method
 * descriptors or classes, with every message, port type, binding, service and schema type held in
 * one shared Namespaces registry. The parsing constructors read the root's name and
 * targetNamespace, work out the encoding style, create the registry for the detected schema
 * version and then walk imports, types, messages, port types, bindings and services into it. The
 * building constructors compute the encoding style from context properties, register a Service,
 * walk the type dependencies of every method and then ask one protocol factory per configured
 * protocol to add ports. getDocument turns the registry back into XML once and caches the result.
 * The static protocols list is shared by all instances and decides which factories the building
 * constructors use.
 */
package electric.wsdl;

import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.holder.Holders;
import electric.service.descriptor.MethodDescriptor;
import electric.soap.ISOAPConstants;
import electric.soap.wsdl.SOAPBinding;
import electric.util.Context;
import electric.util.XURL;
import electric.util.array.ArrayUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;
import electric.util.named.IQNamed;
import electric.util.product.Product;
import electric.util.reflect.Reflect;
import electric.util.resourceloader.ResourceLoaders;
import electric.util.string.Strings;
import electric.xml.Attribute;
import electric.xml.Attributes;
import electric.xml.Comment;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.IXPath;
import electric.xml.Nodes;
import electric.xml.Parent;
import electric.xml.ParseException;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.model.IModel;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.xpath.TMEXPath;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The lookup and enumeration methods all read the namespaces registry, so they only return items
 * once a constructor or add has registered them.
 */
public final class WSDL implements IWSDLConstants, IGLUELoggingConstants, IGLUEContextConstants, ISOAPConstants
 {

	static { Product.startup(); }

	/**
	 * Does nothing itself, but calling it makes the JVM initialize the class, which runs the
	 * static block that calls Product.startup.
	 */
	public static void startup()
	 {
	 }

	/**
	 * Shared by all instances; it starts empty, so no factory adds ports until setProtocols or
	 * addProtocol has named at least one protocol, and array order is the order in which factories
	 * run.
	 */
	private static String protocols[] = new String[0];

	private String path;			 //path to the wsdl.
	private String name;			 //name of the wsdl document.
	private String targetNamespace;
	private Namespaces namespaces;
	private Document document;                 //the wsdl document.
	/**
	 * Only set through setTModel; neither parsing nor document generation reads or writes it.
	 */
	private String tModel;
	/**
	 * An empty string stands for literal use; otherwise it holds a SOAP 1.1 or SOAP 1.2 encoding
	 * namespace URI.
	 */
	private String encodingStyle;

	public WSDL( String path, Context context )
	 throws IOException, ParseException, WSDLException
	 {
		// Loads the resource at path through ResourceLoaders using the context, parses it into a
		// Document, and hands that to the document constructor.
		this( path, context, new Document( ResourceLoaders.loadResource( path, context ) ) );
	 }

	public WSDL( String path, Context context, Document wsdlDocument )
	 throws ParseException, IOException, WSDLException
	 {
		// The parsed document is kept, so getDocument returns it as-is instead of generating a new
		// one.
		this.path = path;
		this.document = wsdlDocument;

		Element element = wsdlDocument.getRoot();

		this.name = element.getAttributeValue( "name" );
		this.targetNamespace = element.getAttributeValue( "targetNamespace" );

		// A root without targetNamespace is rejected before anything is parsed, while a missing
		// name is allowed and stays null.
		if( targetNamespace == null )
			throw new WSDLException( "missing targetNamespace" );

		// The encoding style must be known before the registry is built, because the Namespaces
		// constructor takes it and parseWSDL fills that registry.
		this.encodingStyle = findEncodingStyle( context, wsdlDocument );

		this.namespaces = new Namespaces( getVersion( element ), encodingStyle );
		// Turned off only for parsed documents; the building constructors leave the registry's
		// default setting.
		namespaces.setEnforceEncodingStyle( false );

		parseWSDL( element, path, context );
	 }

	/**
	 * Returns the empty string for literal use, never null, since both finders and
	 * calculateEncodingStyle fall back to a value.
	 */
	public String getEncodingStyle()
	 {
		return encodingStyle;
	 }

	private String findEncodingStyle( Context context, Document document )
	 {
		// Precedence is the soapEncodingStyle context property first, then SOAP 1.2 binding
		// bodies, then SOAP 1.1 bodies, and finally the empty string meaning literal.
		String encodingStyle = context.getStringProperty( "soapEncodingStyle" );
		if( encodingStyle != null )
		 return encodingStyle;

		//SOAP1.2
		encodingStyle = findEncodingStyle( new TMEXPath( "wsdl:definitions/wsdl:binding/wsdl:operation/*/soap12:body" ), document );
		// A null result means no body gave a usable answer, so the next binding flavour is tried.
		if( encodingStyle != null )
		 return encodingStyle;

		//SOAP1.1
		encodingStyle = findEncodingStyle( new TMEXPath( "wsdl:definitions/wsdl:binding/wsdl:operation/*/soap:body" ), document );
		if( encodingStyle != null )
		 return encodingStyle;

		return "";
	 }

	/**
	 * find out if encoded or literal and return the correct encodingStyle.
	 */
	private String findEncodingStyle( IXPath path, Document document )
	 {
		// The expression passed in uses the wsdl, soap and soap12 prefixes, so they must be bound
		// before the elements are selected.
		path.setNamespace( "wsdl", "http://schemas.xmlsoap.org/wsdl/" );
		path.setNamespace( "soap", "http://schemas.xmlsoap.org/wsdl/soap/" );
		path.setNamespace( "soap12", "http://schemas.xmlsoap.org/wsdl/soap12/" );
		Nodes nodes = path.getElements( document );
		String encodingStyle = null;

		while( nodes.hasMoreElements() )
		 {
			Element element = (Element)nodes.nextElement();
			if( element == null )
			 continue;

			String use = element.getAttribute( "use" );
			if( use == null )
			 continue;

			// The first body in document order that decides ends the search; for example, if the
			// first body says use="literal", the result is the empty string even when later bodies
			// are encoded.
			if( use.equals( "literal" ) )
			 {
				encodingStyle = "";
				break;
			 }

			// A use value other than literal or encoded is skipped, as is a body with no use
			// attribute.
			if( !use.equals( "encoded" ) )
			 continue;

			String bodyEncodingStyle = element.getAttribute( "encodingStyle" );
			// An encoded body with no encodingStyle attribute gets a default chosen by its own
			// namespace: a soap12 body gets the SOAP 1.2 encoding, anything else the SOAP 1.1
			// encoding.
			if( bodyEncodingStyle == null )
			 {
				if( element.getNamespace().equals( "http://schemas.xmlsoap.org/wsdl/soap12/" ) )
				 bodyEncodingStyle = "http://www.w3.org/2003/05/soap-encoding";
				else 
				 bodyEncodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
			 }

			// An encodingStyle naming neither known encoding does not decide, and the loop moves
			// on to the next body.
			if( bodyEncodingStyle.equals( "http://www.w3.org/2003/05/soap-encoding" ) )
			 {
				encodingStyle = "http://www.w3.org/2003/05/soap-encoding";
				break;
			 }

			if( bodyEncodingStyle.equals( "http://schemas.xmlsoap.org/soap/encoding/" ) )
			 {
				encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
				break;
			 }
		 }

		// Null when no body decided, which the caller treats as a reason to try the next
		// expression.
		return encodingStyle;
	 }

	public WSDL( String name, String targetNamespace, XURL endpoints[], String description, Context context, MethodDescriptor methods[] )
	 throws WSDLException, SchemaException
	 {
		// Factories come from the static protocols list as it is now, so protocols must be
		// configured before this constructor runs.
		this( name, targetNamespace, endpoints, description, context, methods, getWSDLFactories() );
	 }

	public WSDL( String name, String targetNamespace, XURL endpoints[], String description, Context context, MethodDescriptor methods[], IWSDLFactory factories[] )
	 throws WSDLException, SchemaException
	 {
		// path stays null unless getService finds an endpoint, because it is derived only from the
		// first endpoint.
		this.name = name;
		this.targetNamespace = targetNamespace;
		this.encodingStyle = calculateEncodingStyle( context );
		this.namespaces = new Namespaces( SchemaProperties.getDefaultSchema(), encodingStyle );

		// With an empty endpoints array the service is null, and that null is what each factory's
		// addPorts receives.
		Service service = getService( endpoints, description );

		//add xml dependencies for the wsdl.
		addDependencies( methods, context );

		//for each factory add a binding.
		for( int i = 0; i < factories.length; i++ )
		 factories[i].addPorts( this, service, name, methods, endpoints, context );
	 }

	private static String calculateEncodingStyle( Context context )
	 {
		// Without a soapVersion property the SOAP 1.1 envelope is assumed, which later picks the
		// SOAP 1.1 encoding.
		String soapVersion = context.getStringProperty( "soapVersion", "http://schemas.xmlsoap.org/soap/envelope/" ); //default SOAP 1.1.

		String use = context.getStringProperty( "use" );
		// If use is not set it is derived from style (from the context or SOAPBinding's default):
		// "rpc" in any letter case gives encoded and any other style gives literal.
		if( use == null )
		 {
			String style = context.getStringProperty( "style" );
			if( style == null )
			 style = SOAPBinding.getDefaultStyle();

			if( style.equalsIgnoreCase( "rpc" ) )
			 use = "encoded";
			else
			 use = "literal";
		 }

		// Only the exact value "literal" yields the empty string; every other use value is handled
		// as encoded.
		if( use.equals( "literal" ) )
		 return "";

		// Example: style rpc with soapVersion unset gives encoded use and the SOAP 1.1 encoding;
		// with soapVersion set to the SOAP 1.2 envelope it gives the SOAP 1.2 encoding.
		if( (soapVersion != null) && soapVersion.equals( "http://www.w3.org/2003/05/soap-envelope" ) )
		 return "http://www.w3.org/2003/05/soap-encoding";
		else
		 return "http://schemas.xmlsoap.org/soap/encoding/";
	 }

	public WSDL( String name, String targetNamespace, XURL[] endpoints, String description, Context context, Class implementation, Class interfaces[] )
	 throws WSDLException, SchemaException
	 {
		this.name = name;
		this.targetNamespace = targetNamespace;
		this.encodingStyle = calculateEncodingStyle( context );
		this.namespaces = new Namespaces( SchemaProperties.getDefaultSchema(), encodingStyle );

		Service service = getService( endpoints, description );

		Method methods[] = null;
		// With an implementation class, methods holds its public methods and the interface list is
		// replaced by Reflect.filter applied to the implementation's interfaces and the ones
		// given.
		if( implementation != null )
		 {
			methods = implementation.getMethods();
			interfaces = Reflect.filter( Reflect.getInterfaces( implementation ), interfaces );
		 }

		//for each interface add a binding per protocol.
		for( int i = 0; i < interfaces.length; i++ )
		 {
			Object iface = null;
			Method interfaceMethods[];
			// With an implementation only the methods it implements for this interface become
			// descriptors; without one every method the interface declares does.
			if( implementation != null )
			 {
				//create method descriptors from implemented methods only
				interfaceMethods = Reflect.getMethodsImplementedBy( methods, new Class[]{ interfaces[i] } );
			 }
			else
			 {
				//create method descriptors from all interface methods
				interfaceMethods = interfaces[i].getMethods();
			 }

			// One descriptor per selected method, in the order the reflection call returned them.
			MethodDescriptor descriptors[] = new MethodDescriptor[ interfaceMethods.length ];
			for( int j = 0; j < interfaceMethods.length; j++ )
			 descriptors[j] = new MethodDescriptor( interfaceMethods[j] );

			//add xml dependencies for the wsdl.
			addDependencies( descriptors, context );

			// Each configured protocol adds its ports under the interface's local Java name, so
			// one interface with two protocols produces two sets of ports.
			for( int j = 0; j < protocols.length; j++ )
			 {
				IWSDLFactory factory = WSDLFactories.getFactory( protocols[j] );
				factory.addPorts( this, service, Strings.getLocalJavaName( interfaces[i].getName() ), descriptors, endpoints, context );
			 }
		 }
	 }

	private Service getService( XURL[] endpoints, String description )
	 {
		// With no endpoints no Service is registered and path keeps its earlier value.
		if( endpoints.length == 0 )
		 return null;

		// Example: an endpoint ending in /soap/Exchange gives a path ending in
		// /soap/Exchange.wsdl.
		path = endpoints[0].toString() + ".wsdl";

        Service service = new Service( this, targetNamespace, description );
        namespaces.addItem( service );

		return service;
	 }

	public String getVersion( Element element )
	 {
		// The schema version is taken first from a schema element inside types, checking the XSD
		// namespaces in the order SchemaProperties.getXSDS returns them.
		Parent types = element.getElement( "types" );
		String s[] = SchemaProperties.getXSDS();

		if( types != null )
		 {
			for( int i = 0; i < s.length; i++ )
			 {
				if( types.getElements( s[i], "schema" ).hasMoreElements() )
				 return s[i];
			 }
		 }

		// Failing that, any root attribute whose value equals one of the known XSD namespaces
		// decides; if none matches, the default schema is used.
		Attributes attrs = element.getAttributeObjects();
		while( attrs.hasMoreElements() )
		 {
			Attribute attribute = attrs.next();

			for( int i = 0; i < s.length; i++ )
			 {
				if( attribute.getValue().equals( s[i] ) )
				 return s[i];
			 }
		 }

		return SchemaProperties.getDefaultSchema();
	 }

	/**
	 * parse the wsdl.
	 */
	private void parseWSDL( Element element, String path, Context context )
	 throws ParseException, SchemaException, IOException, WSDLException
	 {
		// Items are registered under this element's own targetNamespace, which for an imported
		// definitions document is that document's namespace rather than the outer field's.
		String targetNamespace = element.getAttributeValue( "targetNamespace" );

		//handle <import>
		Elements imports = element.getElements( "import" );
		while( imports.hasMoreElements() )
		 {
			Element importElement = imports.next();
			String namespace = importElement.getAttributeValue( "namespace" );
			String location = importElement.getAttributeValue( "location" );

			// A location without a protocol is spliced onto the endpoint of the current document's
			// path; because parseImport passes the import's location down as the new path, nested
			// relative imports resolve against the importing document.
			if( !XURL.hasProtocol( location ) )
			 location = Strings.splice( Strings.getEndpoint( path ), location );

			parseImport( namespace, location, context );
		 }

		//handle <types>
		Parent types = element.getElement( "types" );
		// Every schema under types goes through parseSchema, so several schema blocks with the
		// same target namespace end up merged.
		if( types != null )
		 {
			Elements schemas = types.getElements( "schema" );
			while( schemas.hasMoreElements() )
			 parseSchema( namespaces, schemas.next() );
		 }

		//handle <message>
		Elements messages = element.getElements( "message" );
		// Sections are handled in the order imports, types, messages, portTypes, bindings,
		// services, and each item is added to the shared registry as soon as it is built.
		while( messages.hasMoreElements() )
		 namespaces.addItem( new Message( this, targetNamespace, messages.next() ) );

		//handle <portType>
		Elements portTypes = element.getElements( "portType" );
		while( portTypes.hasMoreElements() )
		 namespaces.addItem( new PortType( this, targetNamespace, portTypes.next() ) );

		//handle <binding>
		Elements bindings = element.getElements( "binding" );
		// Bindings are built through WSDLFactories.newBinding rather than constructed directly, so
		// the binding class depends on what that factory returns.
		while( bindings.hasMoreElements() )
		 namespaces.addItem( WSDLFactories.newBinding( this, targetNamespace, bindings.next() ) );

		//handle <service>
		Elements services = element.getElements( "service" );
		while( services.hasMoreElements() )
		 namespaces.addItem( new Service( this, targetNamespace, services.next() ) );
	 }

	/**
	 * xsd or wsdl import
	 */
	private void parseImport( String namespace, String location, Context context )
	 throws IOException, ParseException, WSDLException
	 {
		// The import's namespace argument is not used; the root element's name alone decides
		// whether a definitions document or a schema is parsed.
		Document document = new Document( ResourceLoaders.loadResource( location, context ) );
		Element root = document.getRoot();

		if( root.getName().equals( "definitions" ) )
		 {
			parseWSDL( root, location, context );
		 }
		else if( root.getName().equals( "schema" ) )
		 {
			parseSchema( namespaces, root );
		 }
		else
		 {
			// Any other root name stops parsing with a WSDLException.
			throw new WSDLException("can only import <definitions> or <schema>");
		 }
	 }

	private void parseSchema( Namespaces namespaces, Element element )
	 throws SchemaException
	 {
		// A schema with no targetNamespace is filed under the empty namespace.
		String targetNamespace = element.getAttribute( "targetNamespace" );
		if( targetNamespace == null )
		 targetNamespace = "";

		Schema schema = namespaces.getSchema( targetNamespace );
		// The first schema for a namespace creates a Schema on the registry; later ones are parsed
		// into that existing Schema.
		if( schema == null )
		 new Schema( namespaces, element );
		else
		 schema.parseSchema( element );
	 }

	public static void setProtocols( String protocols[] )
	 {
		// Replaces the list for all instances; only WSDLs constructed afterwards are affected.
		WSDL.protocols = protocols;
	 }

	public static void addProtocol( String protocol )
	 {
		// A protocol already in the list is ignored, so no factory runs twice for the same
		// protocol.
		if( !ArrayUtil.contains( protocol, protocols ) )
		 protocols = (String[])ArrayUtil.addElement( protocols, protocol );
	 }

	public static IWSDLFactory[] getWSDLFactories()
	 {
		// One factory per protocol, in list order; an empty list gives an empty array.
		IWSDLFactory factories[] = new IWSDLFactory[ protocols.length ];
		for( int i = 0; i < protocols.length; i++ )
		 factories[i] = WSDLFactories.getFactory( protocols[i] );

		return factories;
	 }

	/**
	 * for each method/parameter/return type/xmlInclude addDependencies for all
	 * complex types
	 */
	private void addDependencies( MethodDescriptor methods[], Context context )
	 throws SchemaException
	 {
		// A single cache is shared by the method pass and the xmlInclude pass, so a type reachable
		// from both is walked only once.
		Hashtable hashtable = new Hashtable();
		addDependenciesForMethods( hashtable, methods );
		addDependenciesForContext( hashtable, context );
	 }

	private void addDependenciesForMethods( Hashtable cache, MethodDescriptor methods[] )
	 throws SchemaException
	 {
		for( int i = 0; i < methods.length; i++ )
		 {
			Method method = methods[i].getMethod();
			// Void return types are skipped, while every parameter type is walked, holders
			// included.
			if( method.getReturnType() != void.class )
			 addDependencies( cache, getTypeForJavaClass( method.getReturnType() ) );

			Class parameters[] = method.getParameterTypes();
			for( int j = 0; j < parameters.length; j++ )
			 addDependencies( cache, getTypeForJavaClass( parameters[j] ) );
		 }
	 }

	private void addDependenciesForContext( Hashtable cache, Context context )
	 throws SchemaException
	 {
		// Each xmlInclude property value is a class name whose type is walked as well, even if no
		// method uses it.
		Enumeration includes = context.getProperties( "xmlInclude" );
		while( includes.hasMoreElements() )
		 {
			try
			 {
				String include = (String)includes.nextElement();
				addDependencies( cache, getTypeForJavaClass( ClassLoaders.loadClass( include ) ) );
			 }
			catch( ClassNotFoundException cnfe )
			 {
				// A class that cannot be loaded is only logged, when exception logging is on, and
				// the remaining includes are still processed.
				if( Log.isLogging( EXCEPTION_EVENT ) )
				 Log.log( EXCEPTION_EVENT, "unable to find java class", cnfe );
			 }
		 }
	 }

    /**
     * recursively add all dependent types.
     */
	void addDependencies( Hashtable cache, Type typeobj )
	 throws SchemaException
	 {
		// The type is marked before its dependencies are walked, which stops cycles: if A depends
		// on B and B on A, the second visit to A returns at once.
		if( null != cache.get( typeobj ) )
		 return;
		else
		 cache.put( typeobj, typeobj );

		Vector dependencies = new Vector();
		// The type fills the vector with its direct dependencies, and each of them is walked
		// recursively through the same cache.
		typeobj.addDependencies( dependencies );

		for( Enumeration en = dependencies.elements(); en.hasMoreElements(); )
		 {
			Type t = (Type)en.nextElement();
			addDependencies( cache, t );
		 }
	 }

	public Type getTypeForJavaClass( Class clazz )
	 throws SchemaException
	 {
		// A holder class is replaced by the type of its held field, so an int holder parameter
		// maps to the int type.
		if( Holders.isHolder( clazz ) )
		 {
			try
			 {
    			clazz = Holders.getField( clazz ).getType();  //lookup the target type.
			 }
			catch( Exception e )
			 {
				// If the field lookup fails the error is logged and the holder class itself is
				// looked up.
				if( Log.isLogging( EXCEPTION_EVENT ) )
				 Log.log( EXCEPTION_EVENT, e );
			 }
		 }

		return namespaces.getTypeWithJavaClass( clazz );
	 }

	public Type getType( String name )
	 throws SchemaException
	 {
		// A name without a colon is looked up in the empty namespace; example: "Order" becomes
		// ("", "Order").
		if( name.indexOf( ':' ) == -1 )
		 //assume no namespace.
		 return namespaces.getTypeWithQName( "", name );
		else
		 return namespaces.getTypeWithQName( name );
	 }

	public IQNamed getNamed( String name, Class clazz )
	 throws SchemaException
	 {
		// Unlike getType and getElement, an unprefixed name here is looked up in this WSDL's
		// targetNamespace; example: getMessage("addRequest") searches the target namespace.
		if( name.indexOf( ':' ) == -1 )
		 //assume no namespace or default namespace
		 return namespaces.getItem( targetNamespace, name, clazz );
		else
		 return namespaces.getItem( name, clazz );
	 }

	public SchemaElement getElement( String name )
	 throws SchemaException
	 {
		// As in getType, an unprefixed element name is looked up in the empty namespace.
		if( name.indexOf( ':' ) == -1 )
		 //assume no namespace
		 return (SchemaElement)namespaces.getItem( "", name, SchemaElement.class );
		else
		 return (SchemaElement)namespaces.getItem( name, SchemaElement.class );
	 }

	public String getPath()
	 {
		return path;
	 }

	public Namespaces getNamespaces()
	 {
		return namespaces;
	 }

	public String getName()
	 {
		return name;
	 }

	public String getTargetNamespace()
	 {
		return targetNamespace;
	 }

	/**
	 * get the name for a target namespace.  this method checks the context
	 * first and then adds the default prefix.
	 */
	public static String getTargetNamespace( String name, Context context )
	 {
		// A targetNamespace property in the context wins; otherwise the application's
		// targetNamespacePrefix, the name and a trailing slash are joined, e.g. prefix "urn:" and
		// name "Exchange" give "urn:Exchange/".
		String targetNamespace = (String)Context.getProperty( context, "targetNamespace" );
		if( targetNamespace != null )
		 return targetNamespace;

		String targetNamespacePrefix = Context.application().getStringProperty( "targetNamespacePrefix" );
		return targetNamespacePrefix + name + "/";
	 }

	/**
	 * Collects the endpoint of every port of every registered service, in registry order, without
	 * removing duplicates.
	 */
	public XURL[] getEndpoints()
	 {
		XURL results[] = new XURL[0];
		for( Enumeration en = getServices(); en.hasMoreElements(); )
		 {
			Service service = (Service)en.nextElement();

			Port ports[] = service.getPorts();
			for( int i = 0; i < ports.length; i++ )
			 results = (XURL[])ArrayUtil.addElement( results, ports[i].getEndpoint() );
		 }

		return results;
	 }

	/**
	 * Same as the method above, but each service supplies only its ports for the given class.
	 */
	public XURL[] getEndpoints( Class clazz )
	 {
		XURL results[] = new XURL[0];
		for( Enumeration en = getServices(); en.hasMoreElements(); )
		 {
			Service service = (Service)en.nextElement();

			Port ports[] = service.getPorts( clazz );
			for( int i = 0; i < ports.length; i++ )
			 results = (XURL[])ArrayUtil.addElement( results, ports[i].getEndpoint() );
		 }

		return results;
	 }

	public void add( IQNamed named )
	 {
		namespaces.addItem( named );
	 }

	public Enumeration getMessages()
	 {
		return namespaces.getItems( Message.class );
	 }

	public Message getMessage( String name )
	 throws SchemaException
	 {
		return (Message)getNamed( name, Message.class );
	 }

	public Enumeration getPortTypes()
	 {
		return namespaces.getItems( PortType.class );
	 }

	public PortType getPortType( String name )
	 throws SchemaException
	 {
		return (PortType)getNamed( name, PortType.class );
	 }

	public Enumeration getBindings()
	 {
		return namespaces.getItems( Binding.class );
	 }

	public Binding getBinding( String name )
	 throws SchemaException
	 {
		return (Binding)getNamed( name, Binding.class );
	 }

	/**
	 * Gathers every registered item of the given class into a Binding array, so the class passed
	 * is expected to be a Binding type.
	 */
	public Binding[] getBindings( Class clazz )
	 {
		Binding results[] = new Binding[0];
		for( Enumeration en = namespaces.getItems( clazz ); en.hasMoreElements(); )
		 results = (Binding[])ArrayUtil.addElement( results, en.nextElement() );

		return results;
	 }

	public Port[] getPorts( Class clazz )
	 {
		Port results[] = new Port[0];

		for( Enumeration en = getServices(); en.hasMoreElements(); )
		 {
			Port ports[] = ((Service)en.nextElement()).getPorts();
			for( int i = 0; i < ports.length; i++ )
			 {
				// isInstance means ports of subclasses of clazz are included too.
				if( clazz.isInstance( ports[i] ) )
				 results = (Port[])ArrayUtil.addElement( results, ports[i] );
			 }
		 }

		return results;
	 }

	public Enumeration getServices()
	 {
		return namespaces.getItems( Service.class );
	 }

	public Service getService( String name )
	 throws SchemaException
	 {
		return (Service)getNamed( name, Service.class );
	 }

	public String getTModel()
	 {
		return tModel;
	 }

	public void setTModel( String tModel )
	 { 
		this.tModel = tModel; 
	 }

	/**
	 * Merges into one new Operations object the operations of every binding of the given class, in
	 * registry order.
	 */
	public Operations getOperationsForBindingClass( Class clazz )
	 {
		Operations operations = new Operations( this );

		Binding bindings[] = getBindings( clazz );
		for( int i = 0; i < bindings.length; i++ )
		 operations.addOperations( bindings[i].getOperations() );

		return operations;
	 }

	/**
	 * get all the types defined by this wsdl.
	 */
	public Enumeration getTypes()
	 {
		// Includes standard types as well; callers such as getDocument and getTypesForBindings
		// skip those themselves.
		return namespaces.getItems( Type.class );
	 }

	/**
	 * get the types used by bindings of a particular class, plus the types
	 * not referenced by any binding.
	 */
	public Enumeration getTypesForBindings( Class clazz )
	 throws SchemaException
	 {
		//only return non-standard types in matching bindings or in no binding.
		Hashtable bindingTypes = new Hashtable();
		// Non-standard types used by a matching binding go into bindingTypes, those used only by
		// other bindings into hiddenTypes; a type used by both is still returned because it is in
		// bindingTypes.
		Hashtable hiddenTypes = new Hashtable();

		for( Enumeration en = getBindings(); en.hasMoreElements(); )
		 {
			Binding binding = (Binding)en.nextElement();
			for( Enumeration te = binding.getTypes(); te.hasMoreElements(); )
			 {
				Type t = (Type)te.nextElement();

				if( t.isStandard() )
				 continue;

				if( clazz.isInstance( binding ) )
				 bindingTypes.put( t, Boolean.TRUE );
				else 
				 hiddenTypes.put( t, Boolean.TRUE );
			 }
		 }

		// Second pass: a non-standard type not used by any binding is added too; example: A in a
		// matching binding, B only in another, C in none gives A and C.
		for( Enumeration en = getTypes(); en.hasMoreElements(); )
		 {
			Type t = (Type)en.nextElement();

			if( t.isStandard() || (bindingTypes.get( t ) != null) || (hiddenTypes.get( t ) != null) )
			 continue;

			//type is not referenced by a binding, so it is valid.
			bindingTypes.put( t, Boolean.TRUE );
		 }

		// The result comes from Hashtable keys, so its order is not defined.
		return bindingTypes.keys();
	 }

	/**
	 * get the wsdl document.
	 */
	public synchronized Document getDocument()
	 throws SchemaException
	 {
		// Synchronized so that concurrent callers build the document only once; since the result
		// is cached, items added after the first call do not appear in it.
		if( document != null )
		 return document;

		//create the document.
		document = new Document();

		//add comment.
		document.addChild( new Comment( "generated by " + Product.getShortDescription() + " on " + new Date() ) );

		//add definitions
		Element definitions = document.newRoot();
		// The root gets a comment with the product description and the generation time, then the
		// name and targetNamespace attributes.
		definitions.setAttribute( "name", name );
		definitions.setAttribute( "targetNamespace", targetNamespace );

		//set namespaces.
		definitions.setNamespace( "tns", targetNamespace );
		definitions.setNamespace( "soap", "http://schemas.xmlsoap.org/wsdl/soap/" );
		definitions.setNamespace( "soap12", "http://schemas.xmlsoap.org/wsdl/soap12/" );
		definitions.setNamespace( "http", "http://schemas.xmlsoap.org/wsdl/http/" );
		definitions.setNamespace( "mime", "http://schemas.xmlsoap.org/wsdl/mime/" );
		definitions.setNamespace( "xsd", SchemaProperties.getDefaultSchema() );
		definitions.setNamespace( "soapenc", "http://schemas.xmlsoap.org/soap/encoding/" );
		definitions.setNamespace( "wsdl", "http://schemas.xmlsoap.org/wsdl/" );
		// These prefix declarations are written whether or not the bindings use them.
		definitions.setNamespace( "tme", SchemaProperties.getTmeNamespace() );

		// The root is renamed to wsdl:definitions after the wsdl prefix has been declared.
		definitions.setName( "wsdl", "definitions" );

		//add <types>
		Element typesElement = definitions.addElement( "wsdl", "types" );

		//common types.
		for( Enumeration en = namespaces.getItems( Type.class ); en.hasMoreElements(); )
		 {
			Type type = (Type)en.nextElement();
			// Standard types are skipped, as are IModel types with no name.
			if( type.isStandard() )
			 continue;

			if( (type instanceof IModel) && (type.getName() == null) )
			 continue;

			// All remaining types and every registered schema element are appended into the single
			// wsdl:types element.
			type.appendSchema( typesElement, false );
		 }

		//schema elements.
		for( Enumeration en = namespaces.getItems( SchemaElement.class ); en.hasMoreElements(); )
		 {
			SchemaElement element = (SchemaElement)en.nextElement();
			element.appendSchema( typesElement, false );
		 }

		//remove empty types.
		if( !typesElement.hasChildren() )
		 typesElement.remove();

		//messages.
		for( Enumeration en = getMessages(); en.hasMoreElements(); )
		 ((Message)en.nextElement()).writeWSDL( definitions );

		//port types.
		for( Enumeration en = getPortTypes(); en.hasMoreElements(); )
		 ((PortType)en.nextElement()).writeWSDL( definitions );

		//bindings.
		for( Enumeration en = getBindings(); en.hasMoreElements(); )
		 ((Binding)en.nextElement()).writeWSDL( definitions );

		//services.
		for( Enumeration en = getServices(); en.hasMoreElements(); )
		 ((Service)en.nextElement()).writeWSDL( definitions );

		// After types come messages, port types, bindings and services in that order, and the
		// types element is removed if nothing was appended to it.
		return document;
	 }

 }
