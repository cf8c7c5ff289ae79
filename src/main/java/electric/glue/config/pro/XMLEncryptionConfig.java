/*
 * Registers encryption algorithms with EncryptionAlgorithms from the xmlEncryption section, each
 * keyed by its trimmed id, which is the algorithm URI.
 */
package electric.glue.config.pro;

import electric.glue.config.IGLUEConfigConstants;
import electric.soap.security.encryption.xml.crypto.EncryptionAlgorithms;
import electric.soap.security.encryption.xml.crypto.IEncryptionAlgorithm;
import electric.util.product.IConfig;
import electric.util.reflect.Creator;
import electric.xml.Element;
import electric.xml.Elements;

/**
 * Reads the encryption algorithms:
 * &lt;xmlEncryption>&lt;encryptionAlgorithm>&lt;class>...&lt;/class>&lt;id>algorithm URI&lt;/id>&lt;/encryptionAlgorithm>...
 */
public final class XMLEncryptionConfig implements IConfig, IGLUEConfigConstants
{
	public void config( Element config ) throws Throwable
	{
		Element section = config.getElement( XML_ENCRYPTION );
		if ( section == null )
			return;

		for ( Elements elements = section.getElements( XML_ENCRYPTION_ALGORITHM ); elements.hasMoreElements(); )
		{
			Element element = elements.next();
			// Creator builds the instance from the element's class, passing null as its extra
			// argument. A class that does not implement IEncryptionAlgorithm fails the cast, and a
			// missing id element stops the loop.
			EncryptionAlgorithms.addEncryptionAlgorithm( element.getString( ALGORITHM_ID ).trim(), (IEncryptionAlgorithm)Creator.newInstance( element, null ) );
		}
	}
}
