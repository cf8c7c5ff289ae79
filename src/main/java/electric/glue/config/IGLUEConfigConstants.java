/*
 * Gathers the string names that GLUE configuration code shares: system property keys,
 * configuration names grouped by area, product names, license property keys, and arrays of fully
 * qualified class names treated as subsystems. Classes such as GLUEPro and GLUEMainframe implement
 * the interface so they can use these names unqualified. For example, they pass GLUE_PROFESSIONAL
 * or GLUE_MAINFRAME to ProductConfig and hand each PRO_SUBSYSTEMS entry to Enabler. Many constants
 * reuse one short string such as "factory", "name", "path", "url" or "realm", so the string alone
 * does not tell which constant it came from.
 */
package electric.glue.config;

/**
 * Constants for glue-config.xml and glue-default-config.xml.
 * Constants for base-web-app web.xml for GLUE.
 * Constants useful for configuring GLUE at run time.
 */
public interface IGLUEConfigConstants
{
	/** GLUE config file */
	public static final String GLUE_CONFIG_FILE_NAME = "glue-config.xml";

    /**
     * Like GLUE_CONFIG_FILE_NAME, this is a bare file name with no directory part, so locating
     * either file is left to the code that reads it.
     */
    public static final String GLUE_DEFAULT_CONFIG_FILE_NAME = "glue-default-config.xml";

    /**
     * A product name string in the same style as GLUE_PROFESSIONAL, GLUE_MAINFRAME and
     * GLUE_ENTERPRISE. The two STD_ arrays below hold fully qualified class names, in the same
     * form as PRO_SUBSYSTEMS.
     */
    public static final String GLUE_STANDARD = "GLUE Standard";

    /**
     * standard subsystems for clients
     */
    public static final String[] STD_CLIENT_SUBSYSTEMS = new String[]{"electric.xml.io.Mappings",
    																  "electric.registry.Registry",
    																  "electric.http.loader.HTTPResourceLoader",
    																  "electric.soap.wsdl.SOAPWSDLFactory",
    																  "electric.wsdl.WSDL"};

    /**
     * standard subsystems for servers
     */
    public static final String[] STD_SERVER_SUBSYSTEMS = new String[]{"electric.soap.http.handler.HTTPToSOAP",
    																  "electric.wsdl.handler.WSDLHandler",
                                                                      "electric.getpost.GetPostHandler"};

    /** system property names */
    public static final String GLUE_HOME_PROPERTY 				= "glue.home";
    /**
     * STD_SYSTEM_PROPERTIES keeps the two glue keys under the same dotted names but renames the
     * proxy keys, so http.proxyHost becomes httpProxyHost and http.proxyPassword becomes
     * httpProxyPassword.
     */
    public static final String GLUE_APPHOME_PROPERTY 			= "glue.apphome";
    /**
     * http.proxyHost and http.proxyPort are also the keys that the JDK's own networking code
     * reads.
     */
    public static final String HTTP_PROXY_HOST_PROPERTY 		= "http.proxyHost";
    public static final String HTTP_PROXY_PORT_PROPERTY 		= "http.proxyPort";
    public static final String HTTP_PROXY_USER_PROPERTY 		= "http.proxyUser";
    public static final String HTTP_PROXY_PASSWORD_PROPERTY 	= "http.proxyPassword";

    ////////////////////////////////////////////////////////////////////
    // common elements
    
    public static final String GLUE_CONSOLE		= "glue.console";
    /**
     * Grouped with WEB_SERVER_URL, WEB_SERVER_REALM and WEB_SERVER_AUTH_METHOD, whose short values
     * repeat elsewhere; "realm" also equals REALM and ENCRYPTION_REALM.
     */
    public static final String WEB_SERVER       = "webServer";
    public static final String WEB_SERVER_URL   = "url";
    public static final String WEB_SERVER_REALM = "realm";
    public static final String WEB_SERVER_AUTH_METHOD = "authMethod";

    /**
     * Follows the same pattern as WEB_SERVER, and JMS_SOAP_SERVER_URL is "url", identical to
     * WEB_SERVER_URL.
     */
    public static final String JMS_SOAP_SERVER = "jmsSoapServer";
    public static final String JMS_SOAP_SERVER_URL = "url";
    public static final String JMS_SOAP_SERVER_REGISTRY_PATH = "registryPath";

    public static final String BASE_WEB_APP		= "base-web-app";
    public static final String MAP_FILES        = "mapFiles";
    /**
     * MAP_FILE and SERVICE_DESCRIPTOR are both "path", so the string alone does not tell a map
     * file entry from a service descriptor entry.
     */
    public static final String MAP_FILE         = "path";
    public static final String SERVICE_DESCRIPTORS        = "serviceDescriptors";
    public static final String SERVICE_DESCRIPTOR         = "path";

    public static final String COMMAND		    = "command";
    public static final String INVOKE		    = "invoke";

	public static final String HOT_DEPLOYMENT	= "hotDeployment";
	public static final String SYNC_CYCLE       = "syncCycle";


	////////////////////////////////////////////////////////////////////
    // socketServer

	public static final String ENABLED  		= "enabled";
	public static final String THREAD_POOL_SIZE	= "threadPoolSize";
	public static final String SOCKETS  		= "sockets";
	public static final String MAX_OUTBOUND_KEEP_ALIVE  = "maxOutboundKeepAlive";
	public static final String MAX_INBOUND_KEEP_ALIVE   = "maxInboundKeepAlive";
    public static final String SOCKET_BACKLOG 			= "backlog";
    public static final String CLIENT_SOCKET_READ_TIMEOUT 	= "clientReadTimeout";
    public static final String SERVER_SOCKET_READ_TIMOUT 	= "serverReadTimeout";
    public static final String SOCKET_BUFFER_SIZE       = "bufferSize";
    public static final String KEEP_ALIVE               = "keepAlive";
	public static final String SOCKET_FACTORIES 		= "socketFactories";
	/**
	 * SOCKET_FACTORY and MESSAGE_FACTORY share the value "factory" with OPERATION_LOOKUP_FACTORY,
	 * SOAP_HANDLER_FACTORY, SOAP_REFERENCE_FACTORY and XML_CANONICALIZER_FACTORY. Changing one of
	 * these constants does not change the others.
	 */
	public static final String SOCKET_FACTORY 			= "factory";
    public static final String MESSAGE_FACTORIES 		= "messageFactories";
    public static final String MESSAGE_FACTORY 			= "factory";


    ////////////////////////////////////////////////////////////////////
    // http

    public static final String HTTP 					    = "http";
    public static final String DEFAULT_HTTP_AUTH_METHOD 	= "defaultAuthMethod";

    public static final String HTTP_RESPONSE_BUFFER_SIZE 	= "responseBufferSize";
    public static final String HTTP_COPY_BUFFER_SIZE 	    = "copyBufferSize";

    public static final String HTTP_PROXY               	= "httpProxy";
    /**
     * The HTTP_PROXY names parallel the four http.proxy system property keys above, but they are
     * plain names such as "host" and "port" rather than dotted keys.
     */
    public static final String HTTP_PROXY_HOST          	= "host";
    public static final String HTTP_PROXY_PORT          	= "port";
    public static final String HTTP_PROXY_USER          	= "user";
    public static final String HTTP_PROXY_PASSWORD      	= "password";

    public static final String SSL 						= "ssl";
    public static final String SSL_PROVIDER				= "provider";
    /**
     * Server-side and client-side variants are named separately here, as are the two cipher suite
     * names below.
     */
    public static final String SSL_SERVER_SOCKET_NEEDS_CLIENT_AUTH		= "serverNeedsClientAuth";
    public static final String SSL_SOCKET_NEEDS_CLIENT_AUTH				= "clientNeedsClientAuth";
    public static final String CLIENT_CIPHER_SUITE				= "clientCipherSuite";
    public static final String SERVER_CIPHER_SUITE				= "serverCipherSuite";

    public static final String REALMS 					= "realms";
    /**
     * REALM equals WEB_SERVER_REALM and ENCRYPTION_REALM, while DEFAULT_REALM is a distinct name.
     */
    public static final String REALM 					= "realm";
	public static final String DEFAULT_REALM 			= "defaultRealm";


	public static final String SESSIONS 				= "sessions";
	/**
	 * SESSION_TIMEOUT is plain "timeout"; nothing here fixes its unit or the unit of
	 * SESSION_REAP_CYCLE.
	 */
	public static final String SESSION_TIMEOUT 			= "timeout";
	public static final String SESSION_REAP_CYCLE 		= "reapCycle";


	////////////////////////////////////////////////////////////////////
	// SOAP HTTP

	public static final String SOAP_HTTP 					= "soapHttp";               // SOAP stuff
	public static final String SOAP_INVOKE_MAX_RETRY 		= "invokeMaxRetry";

    public static final String SOAP_ENCODING 				= "soapEncoding";           // SOAP stuff
    public static final String SOAP_XML_ENCODING 			= "xmlEncoding";
	public static final String SOAP_USE_SYSTEM_DEFAULT_ENCODING = "useSystemDefault";

	public static final String SOAP_INTERCEPTORS 			= "soapInterceptors";       // SOAP stuff
    /**
     * The four interceptor names cover each pairing of inbound or outbound with request or
     * response, and each value is its constant name in camel case.
     */
    public static final String OUTBOUND_SOAP_RESPONSE_INTERCEPTOR = "outboundSoapResponseInterceptor";
    public static final String OUTBOUND_SOAP_REQUEST_INTERCEPTOR = "outboundSoapRequestInterceptor";
    public static final String INBOUND_SOAP_RESPONSE_INTERCEPTOR = "inboundSoapResponseInterceptor";
    public static final String INBOUND_SOAP_REQUEST_INTERCEPTOR = "inboundSoapRequestInterceptor";

    /**
     * These are pro SOAP names. GLUEPro runs SOAPOptimizationsConfig during configure, and
     * electric.soap.SOAPOptimizations is one of the PRO_SUBSYSTEMS entries.
     */
    public static final String OPTIMIZATIONS            = "soapOptimizations";              // pro SOAP stuff
    public static final String TAG_SUBSTITUTION         = "tagSubstitution";
    public static final String TYPE_OMISSION            = "typeOmission";
    public static final String ENVELOPE_OMISSION        = "envelopeOmission";
    public static final String HREF_INLINING            = "hrefInlining";

    public static final String OPERATION_LOOKUP_FACTORIES = "soapOperationLookupFactories";
    public static final String OPERATION_LOOKUP_FACTORY	= "factory";

	public static final String ATTACHMENTS				= "soapAttachments";        // SOAP stuff
    public static final String SOAP_ATTACHMENT_ROOT_CONTENT_ID = "rootContentId";
    public static final String SOAP_ATTACHMENT_STYLE	= "soapAttachmentStyle";
	public static final String STREAM_SOURCE_BUFFER_SIZE= "streamSourceBufferSize";
    /**
     * Has the same value "defaultStyle" as DEFAULT_STYLE under SERVICES.
     */
    public static final String DEFAULT_ATTACHMENT_STYLE = "defaultStyle";

    /**
     * WSDL_ELEMENT is the short name "wsdl" and is separate from the class name electric.wsdl.WSDL
     * listed in STD_CLIENT_SUBSYSTEMS.
     */
    public static final String WSDL_ELEMENT				= "wsdl";
    public static final String WSDL_BINDING				= "binding";
    public static final String TARGET_NAMESPACE         = "targetNamespace";
    public static final String TARGET_NAMESPACE_PREFIX  = "targetNamespacePrefix";
    public static final String GET_POST_PROTOCOL        = "getPostProtocol";
    public static final String OLD_STYLE_FAULTS         = "oldStyleFaults";
    public static final String WSDL_FAULTS         		= "wsdlFaults";

    public static final String SERVICES					= "services";               // SOAP stuff
    public static final String DEFAULT_STYLE			= "defaultStyle";
    public static final String SERVICE_INITIALIZER		= "initializer";
    public static final String SERVICE_WRAPPER			= "wrapper";
    public static final String PROXY_FACTORY			= "proxyFactory";
    
    public static final String JAX_RPC_HOLDERS          = "jaxRpcHolders";

    public static final String SOAP_HANDLER_FACTORIES	= "soapHandlerFactories";
    /**
     * Handler and reference factories each pair "factory" with "name". Reference factories add
     * "priority", which is the same string as REGISTRY_PRIORITY.
     */
    public static final String SOAP_HANDLER_FACTORY	    = "factory";
    public static final String SOAP_HANDLER_FACTORY_NAME= "name";

    public static final String SOAP_REFERENCE_FACTORIES	= "soapReferenceFactories";
    public static final String SOAP_REFERENCE_FACTORY	= "factory";
    public static final String SOAP_REFERENCE_FACTORY_NAME= "name";
    public static final String SOAP_REFERENCE_FACTORY_PRIORITY= "priority";

    public static final String REGISTRIES				= "registries";             // registries
    public static final String REGISTRY					= "registry";
    /**
     * "name" is also the value of SOAP_HANDLER_FACTORY_NAME, SOAP_REFERENCE_FACTORY_NAME,
     * SIGNATURE_NAME and ENCRYPTION_NAME.
     */
    public static final String REGISTRY_NAME			= "name";
    public static final String REGISTRY_PRIORITY        = "priority";

    public static final String MIME_TYPES				= "mimeTypes";              // mime and encoding
    public static final String MIME_TYPE				= "mimeType";
    public static final String EXTENSION				= "extension";
    public static final String TYPE						= "type";
    public static final String HTTP_ENCODING			= "httpEncoding";
    public static final String PROTOCOL_ENCODING		= "protocol";
    public static final String ASSUMED_ENCODING			= "assumed";

    public static final String PRODUCT					= "product";
    
    /**
     * GLUEPro.configureAsServer runs ConsoleConfig on the document root. Both
     * electric.console.ConsoleServlet and electric.glue.config.pro.ConsoleConfig are
     * PRO_SUBSYSTEMS entries, so they are passed to Enabler.disableFeature when a feature timeout
     * fires.
     */
    public static final String CONSOLE					= "console";				// console
    public static final String SOAP_SERVLET_CONTEXT 	= "soapServletContext";
    public static final String MODULE					= "module";
    public static final String CONSOLE_SERVICE			= "consoleService";
    public static final String TITLE					= "title";
    public static final String PRODUCTNAME				= "productName";
    
    
    public static final String UDDI                 = "uddi";               // uddi
    public static final String TMODEL               = "tModel";
    /**
     * Unlike its neighbours, this is a fully qualified class name rather than a short name, and
     * the same string is listed in PRO_SUBSYSTEMS.
     */
    public static final String UDDI_SERVER          = "electric.uddi.server.UDDIServer";
    public static final String SET_DEFAULT_TMODELS  = "setDefaultTModels";

    public static final String ROOT                 = "root";
    public static final String ROOT_DIRECTORY                 = "rootDirectory";
    public static final String DELETE                 = "delete";
    public static final String LAZY                 = "lazy";
    public static final String DATABASE             = "database";

    public static final String XML_PROPERTIES = "xmlProperties";
    public static final String DATABASE_PROPERTIES = "databaseProperties";
    public static final String PERSISTENCE_TYPE = "persistenceType";   // xmlProperties or databaseProperties
    /**
     * XML_PERSISTENCE and DATABASE_PERSISTENCE are different strings from XML_PROPERTIES and
     * DATABASE_PROPERTIES, which are the two values named beside PERSISTENCE_TYPE.
     */
    public static final String XML_PERSISTENCE = "xmlPersistence";
    public static final String DATABASE_PERSISTENCE = "databasePersistence";
    
    /**
     * map system properties to GLUE config property names
     */
    public static final String[][] STD_SYSTEM_PROPERTIES = new String[][]{{GLUE_HOME_PROPERTY, "glue.home"},
    { GLUE_APPHOME_PROPERTY, "glue.apphome"},
    { HTTP_PROXY_HOST_PROPERTY, "httpProxyHost"},
    { HTTP_PROXY_PORT_PROPERTY, "httpProxyPort"},
    { HTTP_PROXY_USER_PROPERTY, "httpProxyUser"},
    { HTTP_PROXY_PASSWORD_PROPERTY, "httpProxyPassword"},
    };


    ///////////////////////////////////////////////////////////////////////////
    // GLUE PRO related

	public static final String STARTUP				= "startup";

    /**
     * GLUEPro's no-argument constructor passes this name to ProductConfig, together with ID 2 and
     * version 4.1.2.
     */
    public static final String GLUE_PROFESSIONAL					= "GLUE Professional";

	public static final String EXPIRATION_DATE	= "expirationDate";   // license info
	/**
	 * GLUEPro.executeLicenseConstraints casts this license property to Integer and passes it to
	 * SocketServer.setConnectionLimit, or passes -1 when the property is absent. A value of 100
	 * gives a limit of 100.
	 */
	public static final String CONNECTION_LIMIT = "connectionLimit";
	public static final String CLIENT_LICENSE = "clientLicense";
	/**
	 * Also cast to Integer and read as minutes. When it is present, GLUEPro logs it and schedules
	 * run on the shared Tasks, so a value of 10 fires after 600000 ms.
	 */
	public static final String PROFEATURES_TIMEOUT = "featureTimeout";

    /**
     * GLUEPro runs InstrumentationConfig as its first config section, right after the license
     * constraints and before the standard GLUEStd setup.
     */
    public static final String INSTRUMENTATION  = "instrumentation";
    public static final String INSTRUMENT_HTTP  = "instrumentHttp";
    public static final String INSTRUMENT_SERVICE_CALLS = "instrumentServices";

    /**
     * WSSecurityConfig is the last step of GLUEPro.configure, after the canonicalization,
     * signature and encryption sections.
     */
    public static final String WS_SECURITY      = "wsSecurity";
    public static final String SIGNATURE_TEMPLATE = "signatureTemplate";
    public static final String SIGNATURE_NAME    = "name";
    public static final String ELEMENT_REFERENCE = "reference";

    /**
     * The key store group names two separate passwords, one for the store and one for the private
     * key, and two separate aliases.
     */
    public static final String KEY_STORE= "keyStore";
    public static final String KEY_STORE_PASSWORD = "keyStorePassword";
    public static final String PRIVATE_KEY_PASSWORD = "privateKeyPassword";
    public static final String KEY_STORE_TYPE = "keyStoreType";
    public static final String KEY_ALIAS = "alias";
    public static final String CERTIFICATE_ALIAS = "certificateAlias";

    public static final String ENCRYPTION_TEMPLATE = "encryptionTemplate";
    public static final String ENCRYPTION_NAME = "name";
    /**
     * ENCRYPTION_SECRET_KEY and ENCRYPTION_BASE64KEY are separate names. ENCRYPTION_ALGORITHM is
     * "algorithm", which differs from XML_ENCRYPTION_ALGORITHM.
     */
    public static final String ENCRYPTION_SECRET_KEY = "secretKey";
    public static final String ENCRYPTION_REALM = "realm";
    public static final String ENCRYPTION_ALGORITHM = "algorithm";
    public static final String ENCRYPTION_USER = "user";
    public static final String ENCRYPTION_BASE64KEY = "base64Key";

    /**
     * The canonicalization and signature groups use the same inner strings: FACTORY_CLASS equals
     * ALGORITHM_CLASS ("class"), and FACTORY_ID equals ALGORITHM_ID ("id").
     */
    public static final String XML_CANONICALIZATION = "xmlCanonicalization";
    public static final String XML_CANONICALIZER_FACTORY  = "factory";
    public static final String FACTORY_CLASS  = "class";
    public static final String FACTORY_ID  = "id";

    /**
     * GLUEPro runs XMLCanonicalizationConfig, XMLSignatureConfig and XMLEncryptionConfig in that
     * order.
     */
    public static final String XML_SIGNATURE = "xmlSignature";
    public static final String XML_SIGNATURE_ALGORITHM  = "signatureAlgorithm";
    public static final String ALGORITHM_CLASS  = "class";
    public static final String ALGORITHM_ID  = "id";

    public static final String XML_ENCRYPTION = "xmlEncryption";
    public static final String XML_ENCRYPTION_ALGORITHM  = "encryptionAlgorithm";

    /**
     * GLUEPro runs JMSConfig right after SOAPOptimizationsConfig, and electric.server.jms.JMS is a
     * PRO_SUBSYSTEMS entry.
     */
    public static final String JMS = "jms";
    public static final String JMS_ADAPTER = "adapter";

    /**
     * pro (only) subsystems: these are enabled when GLUE Pro is configured and
     * disabled when the feature timeout expires.
     */
    public static final String[] PRO_SUBSYSTEMS={"electric.soap.SOAPOptimizations",
                                                 "electric.security.jaas.JAASRealm",
                                                 "electric.server.jms.JMS",
                                                 "electric.service.ejb.StatelessSessionBeanService",
                                                 "electric.uddi.server.UDDIServer",
                                                 "electric.application.web.WebApplication",
                                                 "electric.service.virtual.VirtualService",
                                                 "electric.console.ConsoleServlet",
                                                 "electric.glue.config.pro.ConsoleConfig",
                                                 "electric.ide.eclipse.GluePlugin",
                                                 "electric.ide.jbuilder.RegisterGluePlugIns",
                                                 "electric.soap.http.reference.ClientDIME",
                                                 "electric.soap.http.handler.ServerDIME",
                                                 "electric.soap.security.WSSContext",
                                                 "electric.soap.security.encryption.xml.XMLEncryptionProcessor",
                                                 "electric.soap.wsdl.RPCLitSOAPWriter",
                                                 "electric.soap.wsdl.SOAP12Binding",
                                                 "electric.soap.wsdl.SOAPOperationFactory",
                                                 "electric.xml.io.complex.any.AnyAttributeHandler",
                                                 "electric.xml.io.complex.any.AnyHandler",
                                                 "electric.xml.io.elements.ElementTypeFactory",
                                                 "electric.xml.io.elements.ElementType"
    };
    
    /**
     * GLUEMainframe passes this name to GLUEPro's five-argument constructor with ID 4 and the same
     * 4.1.2 version. The mainframe product therefore gets all pro configuration and license
     * handling.
     */
    public static final String GLUE_MAINFRAME		= "GLUE Professional for Z-Series Mainframes";

    public static final String GLUE_ENTERPRISE      = "GLUE Enterprise";
    
    public static final String CLUSTER_NAME = "clusterName";

}
