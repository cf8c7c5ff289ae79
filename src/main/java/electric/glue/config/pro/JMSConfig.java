/*
 * Installs the JMS adapter named by the jms section, creating it through its no-argument
 * constructor.
 */
package electric.glue.config.pro;

import electric.glue.config.IGLUEConfigConstants;
import electric.server.jms.IJMSAdapter;
import electric.server.jms.JMS;
import electric.util.classloader.ClassLoaders;
import electric.util.product.IConfig;
import electric.xml.Element;

/**
 * Reads the jms section: the class of the adapter of the JMS provider, e.g.
 * &lt;jms>&lt;adapter>electric.server.jms.tibco.TibcoAdapter&lt;/adapter>&lt;/jms>.
 */
public final class JMSConfig implements IConfig
{
	public void config( Element config ) throws Throwable
	{
		Element element = config.getElement( IGLUEConfigConstants.JMS );
		if ( element != null && element.hasElement( IGLUEConfigConstants.JMS_ADAPTER ) )
			JMS.setAdapter( (IJMSAdapter) ClassLoaders.loadClass( element.getString( IGLUEConfigConstants.JMS_ADAPTER ).trim() ).getDeclaredConstructor().newInstance() );
	}
}
