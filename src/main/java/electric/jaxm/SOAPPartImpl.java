/*
 * Exposes the SOAP part of a message: its envelope wrapper and its MIME headers. Every header
 * method forwards to the headers object held by the owning message, so changes made here change
 * the message's own headers.
 */
package electric.jaxm;

import electric.xml.Element;

import java.util.Iterator;

import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.Source;

final class SOAPPartImpl extends PartImpl {

  /**
   * Owning message; its envelope and headers are read and changed in place.
   */
  private SOAPMessageImpl message;

  //----- CONSTRUCTION -----//

  public SOAPPartImpl( SOAPMessageImpl message )
    {
    this.message = message;
    }
  
  //----- Jaxm SOAPPart -----//

  public SOAPEnvelope getEnvelope() throws SOAPException
    {
    Element element = message.message.getEnvelope();
    // A message without an envelope yields null rather than an empty wrapper; otherwise a new
    // wrapper is made on each call.
    if ( element == null )
        return null;
    else
      return new SOAPEnvelopeImpl( message, element );
    }
  
  public void removeMimeHeader( String header )
    {
    message.headers.removeHeader( header );
    }
  
  public void removeAllMimeHeaders()
    {
    message.headers.removeAllHeaders();
    }
  
  public String[] getMimeHeader( String name )
    {
    return message.headers.getHeader( name );
    }
  
  public void setMimeHeader( String name, String value )
    {
    message.headers.setHeader( name, value );
    }
  
  public void addMimeHeader( String name, String value )
    {
    message.headers.addHeader( name, value );
    }
  
  public Iterator getAllMimeHeaders()
    {
    return message.headers.getAllHeaders();
    }
  
  /**
   * Selection by name is left entirely to the message's header store.
   */
  public Iterator getMatchingMimeHeaders( String[] names )
    {
    return message.headers.getMatchingHeaders( names );
    }
  
  public Iterator getNonMatchingMimeHeaders( String[] names )
    {
    return message.headers.getNonMatchingHeaders( names );
    }
  
  public void setContent( Source source ) throws SOAPException
    {
    }
  
  public Source getContent() throws SOAPException
    {
    return null;
    }
  }
