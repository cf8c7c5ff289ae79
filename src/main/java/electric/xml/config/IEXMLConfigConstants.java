/*
 * Names the configuration elements and system properties read at startup, grouped by section; the
 * config classes implement this interface to use the names unqualified.
 */
package electric.xml.config;

public interface IEXMLConfigConstants {

	/**
	 * Product name that EXMLPlus passes to ProductConfig.
	 */
	String ELECTRIC_XML_PLUS = "Electric XML+";
	String ELECTRIC_LOGGING_PROPERTY="electric.logging";
	String ELECTRIC_MAPPINGS_PROPERTY="electric.mappings";
	/**
	 * Pairs of property names that EXMLPlus hands to ContextUtil.copySystemProperties; in both
	 * pairs the two entries are the same name.
	 */
	String SYSTEM_PROPERTIES[][] = {
		{ELECTRIC_LOGGING_PROPERTY, ELECTRIC_LOGGING_PROPERTY},
		{ELECTRIC_MAPPINGS_PROPERTY, ELECTRIC_MAPPINGS_PROPERTY}
	};

	//logging
	public static final String LOG = "log";
	public static final String LOGGING = "logging";
	public static final String LOGGER = "logger";
	public static final String LOG_DATE_TIME = "logDateTime";
	public static final String LOG_DATE_TIME_FORMAT = "logDateTimeFormat";
	public static final String LOG_THREAD_NAME = "logThreadName";
	public static final String LOG_TO_FILE = "logToFile";
	public static final String NAME = "name";
	public static final String ENABLED = "enabled";

	//xpath
	public static final String XPATH = "xpath";
	/**
	 * The same element name "factory" is used by the type-factories section, so the two are told
	 * apart only by the enclosing xpath or typeFactories element.
	 */
	public static final String XPATH_FACTORY = "factory";
	public static final String CACHE_XPATHS_BY_DEFAULT = "cacheByDefault";

	//schema
	public static final String SCHEMA = "schema";
	public static final String XSD_SCHEMA = "xsd";
	public static final String DEFAULT_XSD_SCHEMA = "defaultXSD";
	public static final String DEFAULT_MIN_OCCURS = "defaultMinOccurs";

	//encodings
	public static final String ENCODINGS = "xmlEncodings";
	/**
	 * Inside xmlEncodings, each encoding child is one suggested name and each mapping child holds
	 * java and xml children with the two names to link.
	 */
	public static final String SUGGESTED_ENCODING = "encoding";
	public static final String ENCODING_MAPPING = "mapping";
	public static final String JAVA = "java";
	public static final String XML = "xml";

	//java mappings
	public static final String JAVA_MAPPING = "javaMapping";
	public static final String DIRECT_FIELD_ACCESS = "directFieldAccess";
	public static final String PROPERTY_SUPPRESSION = "propertySuppression";
	public static final String USE_JAVA_SERIALIZATION_BY_DEFAULT = "useJavaSerializationByDefault";
	public static final String NAMESPACE_PREFIX = "namespacePrefix";
	public static final String ANONYMOUS_SUFFIX = "anonymousSuffix";
	public static final String WRITE_TYPES_FOR_LITERAL = "writeTypesForLiteral";

	//TypeFactories
	public static final String TYPE_FACTORIES="typeFactories";
	public static final String TYPE_FACTORY="factory";
	public static final String DEFAULT_ARRAY_TYPE = "defaultArrayType";

	//jaxp
	public static final String JAXP = "jaxp";
	public static final String JAXP_DOM_FACTORY = "DOMFactory";
	public static final String JAXP_SAX_FACTORY = "SAXFactory";
	/**
	 * The standard JAXP factory class names for DOM and SAX parsing.
	 */
	public static final String JAXP_DOM_CLASS = "javax.xml.parsers.DocumentBuilderFactory";
	public static final String JAXP_SAX_CLASS = "javax.xml.parsers.SAXParserFactory";

}
