/*
 * Registers each factory name listed under typeFactories with TypeFactories, in document order,
 * then sets the default array type if one is given.
 */
package electric.xml.config;

import electric.util.log.Log;
import electric.util.product.IConfig;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.IEXMLLoggingConstants;
import electric.xml.io.TypeFactories;
import electric.xml.io.array.ArrayTypeFactory;

public class TypeFactoriesConfig implements IConfig, IEXMLConfigConstants, IEXMLLoggingConstants
{
	public void config(Element config) throws Throwable
	{
		Element element = config.getElement(TYPE_FACTORIES);
		// Unlike the other sections, a missing typeFactories element is logged as an error hinting
		// at an outdated config file before returning.
		if ( element == null )
		{
			if ( Log.isLogging(ERROR_EVENT) )
				Log.log(ERROR_EVENT, "no type factories found, check for old version of config file");

			return;
		}

		Elements elements = element.getElements( TYPE_FACTORY );
		while( elements.hasMoreElements() )
		{
			Element typeFactoryElement = elements.next();
			// The element's text is the name handed to addTypeFactory.
			String typeFactoryName = typeFactoryElement.getString();
			TypeFactories.addTypeFactory( typeFactoryName );
		}

		if ( element.hasElement(DEFAULT_ARRAY_TYPE) )
		{
			String defaultArrayType = element.getString(DEFAULT_ARRAY_TYPE);
			ArrayTypeFactory.setDefaultArrayType(defaultArrayType);
		}
	}
}
