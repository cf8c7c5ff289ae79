/*
 * Registers signature algorithms with XMLSignatureProcessor from the xmlSignature section, each
 * keyed by its trimmed id, which is the algorithm URI.
 */
package electric.glue.config.pro;

import electric.glue.config.IGLUEConfigConstants;
import electric.soap.security.signature.xml.ISignatureAlgorithm;
import electric.soap.security.signature.xml.XMLSignatureProcessor;
import electric.util.product.IConfig;
import electric.util.reflect.Creator;
import electric.xml.Element;
import electric.xml.Elements;

/**
 * Reads the signature algorithms:
 * &lt;xmlSignature>&lt;signatureAlgorithm>&lt;class>...&lt;/class>&lt;id>algorithm URI&lt;/id>&lt;/signatureAlgorithm>...
 */
public final class XMLSignatureConfig implements IConfig, IGLUEConfigConstants
{
	public void config( Element config ) throws Throwable
	{
		Element section = config.getElement( XML_SIGNATURE );
		if ( section == null )
			return;

		for ( Elements elements = section.getElements( XML_SIGNATURE_ALGORITHM ); elements.hasMoreElements(); )
		{
			Element element = elements.next();
			// Creator builds the instance from the element's class, passing null as its extra
			// argument. The instance must implement ISignatureAlgorithm, and an element without an
			// id cannot be registered.
			XMLSignatureProcessor.addSignatureAlgorithm( element.getString( ALGORITHM_ID ).trim(), (ISignatureAlgorithm)Creator.newInstance( element, null ) );
		}
	}
}
