/*
 * Registers canonicalizers with XMLSignatureProcessor from the xmlCanonicalization section, each
 * under the algorithm URI given by its id.
 */
package electric.glue.config.pro;

import electric.glue.config.IGLUEConfigConstants;
import electric.soap.security.signature.xml.XMLSignatureProcessor;
import electric.util.product.IConfig;
import electric.util.reflect.Creator;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.canonical.ICanonicalizer;

/**
 * Reads the canonicalizers that signatures may name:
 * &lt;xmlCanonicalization>&lt;factory>&lt;class>...&lt;/class>&lt;id>algorithm URI&lt;/id>&lt;/factory>...
 */
public final class XMLCanonicalizationConfig implements IConfig, IGLUEConfigConstants
{
	public void config( Element config ) throws Throwable
	{
		Element section = config.getElement( XML_CANONICALIZATION );
		if ( section == null )
			return;

		for ( Elements elements = section.getElements( XML_CANONICALIZER_FACTORY ); elements.hasMoreElements(); )
		{
			Element element = elements.next();
			// Creator builds the instance from the factory element's class with no extra argument,
			// and the instance must implement ICanonicalizer. The id is trimmed before it is used
			// as the key.
			XMLSignatureProcessor.addCanonicalizer( element.getString( FACTORY_ID ).trim(), (ICanonicalizer)Creator.newInstance( element, null ) );
		}
	}
}
