/*
 * Loads each XPath factory class named under the xpath section and installs it: a factory becomes
 * the primary one if none is set yet, otherwise it is added. Empty names are skipped, and a class
 * that fails to load or instantiate is logged and skipped so the rest still load. Finally sets
 * whether XPaths are cached by default.
 */
package electric.xml.config;

import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.IEXMLLoggingConstants;
import electric.xml.IXPathFactory;
import electric.xml.XPath;

public final class XPathConfig implements IEXMLLoggingConstants, IEXMLConfigConstants
{
	public void config( Element config ) throws Throwable
	{
		Element xpath = config.getElement( XPATH );
		if ( xpath == null ) return;

		Elements els = xpath.getElements( XPATH_FACTORY );
		while( els.hasMoreElements() )
		{
			Element el = els.next();
			String className = el.getString();
			if ( className == null || className.length()==0 ) continue;

			try
			{
				Class cl = ClassLoaders.loadClass( className );

				if ( XPath.getFactory() == null )
				{
					XPath.setFactory( (IXPathFactory)cl.newInstance() );
				}
				else
				{
					XPath.addFactory( (IXPathFactory)cl.newInstance() );
				}
			}
			catch( Throwable e )
			{
				if ( Log.isLogging(EXCEPTION_EVENT) )
					Log.log(EXCEPTION_EVENT, "could not load XPath Factory: ", e);
			}
		}
		
		if ( xpath.hasElement( CACHE_XPATHS_BY_DEFAULT ))
		{
			XPath.setCacheByDefault( xpath.getBoolean( CACHE_XPATHS_BY_DEFAULT ) );
		}
	}
}
