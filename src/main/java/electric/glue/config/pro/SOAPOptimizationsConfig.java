/*
 * Sets the four SOAP optimizations from the soapOptimizations section. Each one that appears sets
 * its flag in SOAPOptimizations to true or false.
 */
package electric.glue.config.pro;

import electric.glue.config.IGLUEConfigConstants;
import electric.soap.SOAPOptimizations;
import electric.util.product.IConfig;
import electric.xml.Element;

/**
 * Reads the soapOptimizations section: each of tagSubstitution, typeOmission, envelopeOmission and
 * hrefInlining that is given turns that optimization on or off.
 */
public final class SOAPOptimizationsConfig implements IConfig, IGLUEConfigConstants
{
	public void config( Element config ) throws Throwable
	{
		Element element = config.getElement( OPTIMIZATIONS );
		// Without the section, every optimization keeps its current setting.
		if ( element == null )
			return;

		// Each check is independent, so an absent element leaves only that optimization untouched;
		// for example, giving only typeOmission=false changes nothing else.
		if ( element.hasElement( TAG_SUBSTITUTION ) )
			SOAPOptimizations.setTagSubstitutionEnabled( element.getBoolean( TAG_SUBSTITUTION ) );
		if ( element.hasElement( TYPE_OMISSION ) )
			SOAPOptimizations.setTypeOmissionEnabled( element.getBoolean( TYPE_OMISSION ) );
		if ( element.hasElement( ENVELOPE_OMISSION ) )
			SOAPOptimizations.setEnvelopeOmissionEnabled( element.getBoolean( ENVELOPE_OMISSION ) );
		if ( element.hasElement( HREF_INLINING ) )
			SOAPOptimizations.setHrefInliningEnabled( element.getBoolean( HREF_INLINING ) );
	}
}
