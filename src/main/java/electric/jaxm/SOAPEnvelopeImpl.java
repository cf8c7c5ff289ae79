/*
 * Presents the envelope element of a message as a SAAJ SOAPEnvelope. It creates names, and it
 * reaches the header through the platform message rather than by searching its own children. Each
 * header call builds a new SOAPHeaderImpl view over the element that the message returns, sharing
 * this envelope's SAAJ message.
 */
package electric.jaxm;

import electric.xml.Element;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPHeader;

/**
 * Envelope view of a message. Its header is the message's; a SOAPBody view does not exist.
 */
final class SOAPEnvelopeImpl extends SOAPElementImpl implements SOAPEnvelope
  {

  //----- CONSTRUCTION -----//

  public SOAPEnvelopeImpl( SOAPMessageImpl message, Element element )
    {
    super( message, element );
    }

  //----- Jaxm SOAPEnvelope -----//

  public Name createName( String localName, String prefix, String uri )
    {
    // Names are built exactly as given; no prefix is declared or checked against the envelope.
    return new NameImpl( localName, prefix, uri );
    }

  public Name createName( String localName )
    {
    return new NameImpl( localName, null, null );
    }

  /**
   * Null when the message has no header.
   */
  public SOAPHeader getHeader()
    {
    Element header = message.message.getHeader();
    return header == null ? null : new SOAPHeaderImpl( message, header );
    }

  /**
   * Adds a header in front of the body, or gives the one there is.
   */
  public SOAPHeader addHeader()
    {
    return new SOAPHeaderImpl( message, message.message.addHeader() );
    }

  public SOAPBody getBody()
    {
    throw new UnsupportedOperationException();
    }

  public SOAPBody addBody()
    {
    throw new UnsupportedOperationException();
    }
  }
