/*
 * Applies the javaMapping section to static settings: direct field access and property suppression
 * on the model, the Java serialization default, schema namespace prefixes and the anonymous-type
 * suffix, and whether literal output writes types. Each setting changes only when its child
 * element is present, so absent children leave the current values in place; a missing section
 * returns at once.
 */
package electric.xml.config;

import electric.util.product.IConfig;
import electric.xml.Element;
import electric.xml.io.literal.LiteralWriter;
import electric.xml.io.model.All;
import electric.xml.io.schema.SchemaEntry;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.io.serialize.SerializeTypeFactory;

public final class JavaMappingConfig implements IConfig, IEXMLConfigConstants
{
	public void config( Element config ) throws Throwable
	{
		Element element = config.getElement( JAVA_MAPPING );
		if ( element == null ) return;

		if ( element.hasElement( DIRECT_FIELD_ACCESS ) )
		{
			boolean directFieldAccess = element.getBoolean( DIRECT_FIELD_ACCESS );
			All.setDirectFieldAccess( directFieldAccess );
		}

		if (  element.hasElement( PROPERTY_SUPPRESSION ) )
		{
			boolean propertySuppression = element.getBoolean( PROPERTY_SUPPRESSION );
			All.setPropertySuppression( propertySuppression );
		}

		if (  element.hasElement( USE_JAVA_SERIALIZATION_BY_DEFAULT ) )
		{
			boolean useJavaSerializationByDefault = element.getBoolean( USE_JAVA_SERIALIZATION_BY_DEFAULT );
			SerializeTypeFactory.setUseJavaSerialization( useJavaSerializationByDefault );
		}

		if ( element.hasElement(NAMESPACE_PREFIX) )
		{
			// The namespacePrefix text is passed to SchemaProperties as one string without parsing
			// here.
			String namespaces = element.getString( NAMESPACE_PREFIX );
			SchemaProperties.setNamespaces( namespaces );
		}

		if ( element.hasElement(ANONYMOUS_SUFFIX) )
		{
			String anonymousSuffix = element.getString( ANONYMOUS_SUFFIX );
			SchemaEntry.setAnonymousSuffix(anonymousSuffix);
		}

		if ( element.hasElement(WRITE_TYPES_FOR_LITERAL) )
		{
			boolean writeTypes = element.getBoolean( WRITE_TYPES_FOR_LITERAL );
			LiteralWriter.setWriteTypes(writeTypes);
		}
		
	}
}
