/*
 * Reads the xmlEncodings section: the suggested encoding names go to XMLEncodings, which hands
 * back those this machine lacks so each can be logged, and each mapping child registers its xml
 * and java encoding names in both directions. A missing section returns without changes.
 */
package electric.xml.config;

import electric.util.encoding.XMLEncodings;
import electric.util.log.Log;
import electric.util.product.IConfig;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.IEXMLLoggingConstants;
import electric.xml.Parent;

public final class EncodingsConfig implements IConfig, IEXMLLoggingConstants, IEXMLConfigConstants
{
	public void config( Element config ) throws Throwable
	{
		Parent root = config.getElement( ENCODINGS );
		if ( root == null ) return;

		Elements suggestedEncodings = root.getElements( SUGGESTED_ENCODING );
		// The array is sized from the element count, so next() is called exactly once per encoding
		// child.
		String[] encodings = new String[ suggestedEncodings.size() ];
		for ( int i=0; i<encodings.length; i++ )
		{
			encodings[i] = suggestedEncodings.next().getString();
		}

		String[] badEncodings = XMLEncodings.initSuggestedEncodings( encodings );

		if ( Log.isLogging(COMMENT_EVENT) )
		{
			for( int i=0; i<badEncodings.length; i++ )
			{
				Log.log(COMMENT_EVENT, "encoding "+badEncodings[i]+" not supported on this machine." );
			}
		}

		Elements mappings = root.getElements( ENCODING_MAPPING );
		while( mappings.hasMoreElements() )
		{
			Element mapping = mappings.next();
			String java = mapping.getString( JAVA );
			String xml = mapping.getString( XML );
			XMLEncodings.addBidirectionalEncoding( xml, java );
		}
	}
}
