/*
 * Applies the schema section: all xsd children become the schema list in SchemaProperties, and
 * optional defaultXSD and defaultMinOccurs children set the default schema and the default
 * minOccurs for schema entries.
 */
package electric.xml.config;

import electric.util.product.IConfig;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.schema.SchemaEntry;
import electric.xml.io.schema.SchemaProperties;

public final class SchemaConfig implements IConfig, IEXMLConfigConstants
{
	public void config( Element config ) throws Throwable
	{
		Element schema = config.getElement( SCHEMA );

		if ( schema == null ) return;

		//there is the schema element so get it
		Elements els = schema.getElements( XSD_SCHEMA );

		// With no xsd children the existing list is kept rather than replaced by an empty array.
		if ( els.hasMoreElements() )
		{
			String[] xsds = new String[ els.size() ];
			for( int i=0; i<xsds.length; i++ )
			{
				xsds[i] = els.next().getString();
			}

			SchemaProperties.setXSDS( xsds );
		}

		if (  schema.hasElement(DEFAULT_XSD_SCHEMA) )
		{
			String defaultSchema = schema.getString( DEFAULT_XSD_SCHEMA );
			SchemaProperties.setDefaultSchema( defaultSchema );
		}

		if (  schema.hasElement(DEFAULT_MIN_OCCURS) )
		{
			int defaultMinOccurs = schema.getInt( DEFAULT_MIN_OCCURS );
			SchemaEntry.setDefaultMinOccurs(defaultMinOccurs);
		}
	}
}
