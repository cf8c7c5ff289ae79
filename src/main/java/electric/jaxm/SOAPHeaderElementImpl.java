/*
 * Wraps one SOAP header element and reads and writes its actor and mustUnderstand attributes,
 * always in the SOAP 1.1 envelope namespace.
 */
package electric.jaxm;

import electric.xml.Element;

import javax.xml.soap.SOAPHeaderElement;

final class SOAPHeaderElementImpl extends SOAPElementImpl implements SOAPHeaderElement 
 {

  //----- CONSTRUCTION -----//

  public SOAPHeaderElementImpl( SOAPMessageImpl message, Element element )
    {
    super( message, element );
    }

  //----- Jaxm SOAPHeaderElement -----//

  public String getActor()
    {
    return getElement().getAttributeValue( "http://schemas.xmlsoap.org/soap/envelope/", "actor" );
    }
  
  public void setActor( String actor )
    {
    // The attribute gets the prefix that getPrefix returns for the envelope namespace, so it is
    // written qualified.
    getElement().setAttribute( getPrefix( "http://schemas.xmlsoap.org/soap/envelope/" ), "actor", actor );
    }
  
  public void setMustUnderstand( boolean flag )
    {
    // False removes the attribute rather than writing "0"; a missing attribute reads back as
    // false.
    if ( flag )
      getElement().setAttribute( getPrefix( "http://schemas.xmlsoap.org/soap/envelope/" ), "mustUnderstand", "1" );
    else
      getElement().removeAttribute( "http://schemas.xmlsoap.org/soap/envelope/", "mustUnderstand" );
    }
  
  public boolean getMustUnderstand()
    {
    String required = getElement().getAttributeValue( "http://schemas.xmlsoap.org/soap/envelope/", "mustUnderstand" );

    // Only "1" counts as true; null, "0" or "true" all give false.
    return "1".equalsIgnoreCase( required );
    }
  }
