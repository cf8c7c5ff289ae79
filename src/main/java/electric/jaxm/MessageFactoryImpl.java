/*
 * Builds SAAJ messages that wrap a platform SOAPMessage, either from a fresh literal envelope with
 * a header added or by parsing the bytes of a stream. Both hand the platform message and its MIME
 * headers to SOAPMessageImpl, which answers all later SAAJ calls.
 */
package electric.jaxm;

import electric.soap.util.SOAPEnvelopes;
import electric.util.io.Streams;
import electric.xml.ParseException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Makes SAAJ messages on SOAP 1.1 messages of the platform; registered for MessageFactory.newInstance().
 */
public final class MessageFactoryImpl extends MessageFactory
  {
  /**
   * A message whose envelope holds an empty header and body.
   */
  public SOAPMessage createMessage()
    {
    electric.soap.SOAPMessage message = new electric.soap.SOAPMessage();
    message.setDocument( SOAPEnvelopes.newLiteralEnvelope( null ) );
    // Added here so that getSOAPHeader() on a new message finds a header instead of null.
    message.addHeader();
    return new SOAPMessageImpl( message, new MimeHeaders() );
    }

  /**
   * A message read from the stream.
   */
  public SOAPMessage createMessage( MimeHeaders headers, InputStream in ) throws IOException, SOAPException
    {
    electric.soap.SOAPMessage message = new electric.soap.SOAPMessage();
    try
      {
      // The whole stream is read before parsing, and a parse failure is rethrown as a
      // SOAPException, so callers see SAAJ's exception type for bad content.
      message.setBytes( Streams.readFully( in ), null, null );
      }
    catch ( ParseException exception )
      {
      throw new SOAPException( exception );
      }

    // Null headers become an empty set, because SOAPMessageImpl calls methods on its headers
    // without checking for null.
    return new SOAPMessageImpl( message, headers == null ? new MimeHeaders() : headers );
    }
  }
