/*
 * Applies the jaxp section of the configuration by setting JVM-wide system properties, which
 * affect every later JAXP factory lookup in the process.
 */
package electric.xml.config;

import electric.util.product.IConfig;
import electric.xml.Element;

/**
 * Reads the jaxp section: the DOM and SAX parser factory classes, set as the JAXP system
 * properties. A missing entry leaves its property unchanged.
 */
public final class JAXPConfig implements IConfig, IEXMLConfigConstants
{
	public void config( Element config ) throws Throwable
	{
		Element jaxp = config.getElement( JAXP );
		if ( jaxp == null ) return;

		if ( jaxp.hasElement( JAXP_DOM_FACTORY ) )
			System.setProperty( JAXP_DOM_CLASS, jaxp.getString( JAXP_DOM_FACTORY ).trim() );

		if ( jaxp.hasElement( JAXP_SAX_FACTORY ) )
			System.setProperty( JAXP_SAX_CLASS, jaxp.getString( JAXP_SAX_FACTORY ).trim() );
	}
}
