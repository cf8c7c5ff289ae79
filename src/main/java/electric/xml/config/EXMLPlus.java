/*
 * Describes the product to ProductConfig by name, id and version numbers, and on configure copies
 * the listed system properties into the application context, then runs each section reader against
 * the same config element in a fixed order: logging, XPath, schema, encodings, type factories,
 * Java mapping and JAXP.
 */
package electric.xml.config;

import electric.util.Context;
import electric.util.context.ContextUtil;
import electric.util.product.IProductConfig;
import electric.util.product.ProductConfig;
import electric.xml.Element;
import electric.xml.IEXMLLoggingConstants;

public final class EXMLPlus extends ProductConfig implements IEXMLConfigConstants, IEXMLLoggingConstants
{
	private final static int ID=3;
	private final static int MAJOR=7;
	private final static int MINOR=1;
	private final static int PATCH=0;

	public EXMLPlus()
	{
		super(ELECTRIC_XML_PLUS, ID, MAJOR, MINOR, PATCH);
	}

	public void configure( Element config, IProductConfig configs ) throws Throwable
	{
		// The properties are copied before any section reader runs.
		copySystemProperties();
		
		new LoggingConfig().config(config);
		new XPathConfig().config( config );
		new SchemaConfig().config( config );
		new EncodingsConfig().config( config );
		new TypeFactoriesConfig().config( config );
		new JavaMappingConfig().config( config );
		new JAXPConfig().config( config );
		
	}
	
	public void configureAsServer( Element config, IProductConfig configs , Object server ) throws Throwable
	{
	}

	private static void copySystemProperties() 
	{
		ContextUtil.copySystemProperties( SYSTEM_PROPERTIES, Context.application() );
	}
}
