/*
 * Wraps a platform SOAP message and a set of MIME headers as a SAAJ SOAPMessage. The SOAP part is
 * created once with this object and reaches the envelope through it, so every envelope, header and
 * element view leads back to the same platform message and sees its changes. Content type and
 * description live only in the MIME headers. The bytes written are whatever the platform message
 * gives, whatever the headers say.
 */
package electric.jaxm;

import electric.util.array.ByteArray;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Iterator;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPPart;

/**
 * SAAJ view of a SOAPMessage with its MIME headers. It carries no attachments.
 */
final class SOAPMessageImpl extends javax.xml.soap.SOAPMessage
  {
  /**
   * Package-visible so that views such as SOAPEnvelopeImpl can reach the platform message as
   * message.message.
   */
  electric.soap.SOAPMessage message;
  MimeHeaders headers;
  /**
   * Runs before the constructor body, so the part is given this object while message and headers
   * are still null; it must not read them until construction ends.
   */
  private SOAPPart part = new SOAPPartImpl( this );

  //----- CONSTRUCTION -----//

  public SOAPMessageImpl( electric.soap.SOAPMessage message, MimeHeaders headers )
    {
    this.message = message;
    this.headers = headers;
    }

  //----- Jaxm SOAPMessage -----//

  public SOAPPart getSOAPPart()
    {
    return part;
    }

  public SOAPHeader getSOAPHeader() throws SOAPException
    {
    return part.getEnvelope().getHeader();
    }

  public void setContentDescription( String description )
    {
    headers.setHeader( "Content-Description", description );
    }

  public String getContentDescription()
    {
    String[] values = headers.getHeader( "Content-Description" );
    // When the header was set more than once, only the first value is returned.
    return values == null ? null : values[ 0 ];
    }

  public MimeHeaders getMimeHeaders()
    {
    return headers;
    }

  public void saveChanges()
    {
    // Sets a fixed UTF-8 XML content type. Nothing else is recomputed, because the bytes are taken
    // from the platform message at write time.
    headers.setHeader( "Content-Type", "text/xml; charset=utf-8" );
    }

  public boolean saveRequired()
    {
    // True until saveChanges runs or a caller sets Content-Type, so a message read with a
    // Content-Type header never asks for a save.
    return headers.getHeader( "Content-Type" ) == null;
    }

  public void writeTo( OutputStream out ) throws IOException
    {
    ByteArray bytes = message.getByteArray();
    // Writes only the used slice of the backing array, starting at its offset and running for its
    // length.
    out.write( bytes.bytes, bytes.offset, bytes.length );
    }

  //----- attachments: none -----//

  public void removeAllAttachments() {}
  public int countAttachments() { return 0; }
  public Iterator getAttachments() { return Collections.emptyIterator(); }
  public Iterator getAttachments( MimeHeaders headers ) { return Collections.emptyIterator(); }
  public void removeAttachments( MimeHeaders headers ) {}
  public AttachmentPart getAttachment( SOAPElement element ) { return null; }
  public void addAttachmentPart( AttachmentPart attachment ) { throw new UnsupportedOperationException(); }
  public AttachmentPart createAttachmentPart() { throw new UnsupportedOperationException(); }
  }
