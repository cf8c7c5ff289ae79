/*
 * Declares string constants, grouped by the interface's own comments into Glue properties,
 * connection events, shared context keys, forwarding, client ID and persistence type. Every field
 * in an interface is implicitly public, static and final, and each value here is a string literal,
 * so it is a compile-time constant that the compiler copies into the code that uses it. Changing a
 * value therefore only affects callers once they are recompiled. A class that implements the
 * interface can refer to the names without qualification.
 */
package electric.glue;

public interface IGLUEContextConstants
{
  // Glue properties

	/**
	 * the base directory under which a Glue app resides
	 *
	 */
	public final static String GLUE_APPHOME = "glue.apphome";
	

  // connection events
  public static final String INBOUND_SOAP_RESPONSE_INTERCEPTOR = "inboundSoapResponseInterceptor";
  /**
   * The four interceptor names pair a direction, inbound or outbound, with a SOAP request or a
   * SOAP response.
   */
  public static final String OUTBOUND_SOAP_REQUEST_INTERCEPTOR = "outboundSoapRequestInterceptor";
  public static final String INBOUND_SOAP_REQUEST_INTERCEPTOR = "inboundSoapRequestInterceptor";
  public static final String OUTBOUND_SOAP_RESPONSE_INTERCEPTOR = "outboundSoapResponseInterceptor";

  // shared context keys
  public final static String JNDI_PROPERTIES = "jndiProperties";
  public final static String APPLICATION = "application";
  public final static String AUTH_METHOD = "authMethod";
  public final static String AUTH_PASSWORD = "authPassword";
  public final static String AUTH_USER = "authUser";
  public final static String COOKIE_LISTENER = "cookieListener";
  public final static String DATA_DIRECTORY = "dataDirectory";
  public final static String DATA_HANDLER = "dataHandler";
  public final static String ENDPOINT = "endpoint";
  public final static String GUARD = "guard";
  public final static String AUTHENTICATE = "authenticate";
  public final static String ROLE = "role";
  public final static String KEEP_ALIVE = "keepAlive";
  /**
   * These values carry an "http" prefix that the constant names lack, so lookups should go through
   * the constants.
   */
  public final static String PROXY_HOST = "httpProxyHost";
  public final static String PROXY_PASSWORD = "httpProxyPassword";
  public final static String PROXY_PORT = "httpProxyPort";
  public final static String PROXY_USER = "httpProxyUser";
  public final static String XML_ENCODING = "xmlEncoding";
  public final static String SMART_CONNECTIONS = "smartConnections";
  public final static String AUTH_SESSION_STATE = "authSessionState";

  public final static String CLIENT_SOCKET_READ_TIMEOUT = "clientSocketReadTimeout";

  public final static String WSS_CONTEXT = "wssContext";

  public final static String SERVICE = "service";
  public final static String CONSTRUCTOR = "constructor";
  public final static String FACTORY = "factory";
  public final static String ACTIVATION = "activation";
  public final static String PRIORITY = "priority";
  public final static String CLASS_NAME = "className";
  /**
   * This value is hyphenated and lower case, unlike the camel-case values around it.
   */
  public final static String CONTENT_TYPE = "content-type";
  public final static String DESCRIPTION = "description";
  public final static String INTERFACE = "interface";
  public final static String NAMESPACE = "namespace";
  public final static String PUBLISH = "publish";
  public final static String STYLE = "style";
  public final static String USE = "use";
  /**
   * DOCUMENT, RPC, LITERAL and ENCODED hold the WSDL style and use words themselves rather than
   * key names.
   */
  public final static String DOCUMENT = "document";
  public final static String RPC = "rpc";
  public final static String METADATA = "metadata";
  public final static String LITERAL = "literal";
  public final static String ENCODED = "encoded";
  /**
   * MIME and DIME hold the lower-case names of these two attachment formats.
   */
  public final static String MIME = "mime";
  public final static String DIME = "dime";
  public final static String SOAP_ACTION = "soapAction";
  public final static String TARGET_NAMESPACE = "targetNamespace";
  public final static String XML_INCLUDE = "xmlInclude";

  public final static String SERVICE_CONTEXT = "serviceContext";
  public final static String QUERY_STRING = "queryString";

  public final static String INSTRUMENTOR = "instrumentor";
  public final static String INSTRUMENTATION_LISTENER = "instrumentationListener";
  public final static String INVOCATION_LISTENER = "invocationListener";
  
  public final static String ATTACHMENT_STYLE = "attachmentStyle";
  public final static String FORCE_ATTACHMENT_STYLE = "forceAttachmentStyle";

  public final static String TRANSPORT_SOURCE = "transportSource";
  public final static String METHOD = "method";
  public final static String SIGNATURE = "signature";
  public final static String RETURN_NAME = "returnName";

  public final static String HTTP_REQUEST = "httpRequest";
  public final static String HTTP_RESPONSE = "httpResponse";
  public final static String HTTP_SERVLET_CONFIG = "httpServletConfig";
  public final static String SOAP_REQUEST = "soapRequest";
  
  public final static String TRANSACTION = "transaction";

  /**
   * The value is all lower case, "classloaders", unlike the camel-case constant name, so a
   * hand-typed key could easily miss it.
   */
  public final static String CLASS_LOADERS = "classloaders";
  
  public final static String UNREFED_ATTACHMENTS = "unreferencedAttachments";
  public final static String RESPONSE_UNREFED_ATTACHMENTS = "responseUnreferencedAttachments";
  
  public final static String REGISTRY_ROOT = "registryRoot";
  
  public final static String HTTP_REGISTRY_ROOT = "httpRegistryRoot";
  public final static String DOC_BASE = "docBase";
  public final static String SERVLET_NAME = "servletName";
  public final static String REALM = "realm";
  public final static String LOCAL_ADDRESS = "localAddress";
  
  //forward intermediary
  public final static String FORWARD_INTERMEDIARY = "fwdRoute";  
  /**
   * The value "fwdRoute" shares no word with the constant name FORWARD_INTERMEDIARY.
   */
  public final static String RP_NAMESPACE = "rpNamespace";
  
  //client ID
  public final static String CLIENT_ID 	= "clientId";
  
  //persistence type
  public static final String PERSISTENCE_TYPE    		= "persistenceType";
  /**
   * These two values sit under the persistence type heading, next to the persistenceType key.
   */
  public static final String XML_PERSISTENCE     		= "xmlPersistence";
  public static final String DATABASE_PERSISTENCE     	= "databasePersistence";
  public static final String DATABASE					= "database";
  public static final String DELETE						= "delete";
  public static final String LAZY 						= "lazy";  
}
