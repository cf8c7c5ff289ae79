/*
 * Holds one SOAP message as an electric.xml Document, together with its attachments, attachment
 * style, MIME headers and call context. A message read by setBytes with envelope omission keeps
 * only the body content as its root and is flagged optimized. getDocument, and every accessor
 * reached through it, calls deoptimize first, so callers always see a full envelope. setException
 * replaces the document with a Fault envelope and remembers the throwable, while setDocument and
 * setBytes forget it. isException, getException and getSOAPException use the remembered throwable
 * or else the Fault element.
 */
package electric.soap;

import electric.soap.util.SOAPEnvelopes;
import electric.util.Context;
import electric.util.array.ArrayUtil;
import electric.util.array.ByteArray;
import electric.util.mime.MIMEData;
import electric.util.mime.MIMEHeaders;
import electric.wsdl.WSDL;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;

import java.io.IOException;

/**
 * A SOAP message: an envelope document with its optimizations, attachments and MIME headers.
 * A message that carries a fault is an exception message.
 */
public final class SOAPMessage implements ISOAPConstants
{
	private Document document;
	/**
	 * Defaults to NONE, so getByteArray writes a full envelope unless other optimizations are set.
	 */
	private SOAPOptimizations optimizations = SOAPOptimizations.NONE;
	/**
	 * True while the document holds the optimized form read by setBytes; deoptimize restores the
	 * full envelope.
	 */
	private boolean optimized;
	/**
	 * Starts as an empty array rather than null, so hasAttachments and addAttachment work on a new
	 * message.
	 */
	private MIMEData[] attachments = new MIMEData[ 0 ];
	private String attachmentStyle;
	private MIMEHeaders mimeHeaders;
	private Context context;
	/**
	 * The throwable given to setException, so an in-process caller gets the original back.
	 */
	private Throwable exception;

	public SOAPMessage()
	{
	}

	/**
	 * Creates a fault message for the throwable.
	 */
	public SOAPMessage( Throwable throwable )
	{
		setException( throwable );
	}

	public String toString()
	{
		// Does not deoptimize, so an optimized message prints only its body content.
		return document == null ? "SOAPMessage()" : document.toString();
	}

	//
	// document

	public Document getDocument()
	{
		// The document may still be null for a message built with the no-argument constructor.
		deoptimize();
		return document;
	}

	public void setDocument( Document document )
	{
		setDocument( document, SOAPOptimizations.NONE );
	}

	public void setDocument( Document document, SOAPOptimizations optimizations )
	{
		this.document = document;
		this.optimizations = optimizations;
		// A document given directly is taken as a full envelope. The remembered exception is
		// dropped, so isException then depends only on the document's Fault element.
		optimized = false;
		exception = null;
	}

	public SOAPOptimizations getOptimizations()
	{
		return optimizations;
	}

	public void setContext( Context context )
	{
		this.context = context;
	}

	/**
	 * The context of the call that produced this message, or null.
	 */
	public Context getContext()
	{
		return context;
	}

	public Element getEnvelope()
	{
		return getDocument().getRoot();
	}

	public Element getRoot()
	{
		return getEnvelope();
	}

	/**
	 * Returns the Header element, or null if there is none.
	 */
	public Element getHeader()
	{
		return getEnvelope().getElement( "Header" );
	}

	public Element getBody()
	{
		return getEnvelope().getElement( "Body" );
	}

	/**
	 * Returns the Header element, adding one in front of the Body if there is none.
	 */
	public Element addHeader()
	{
		Element header = getHeader();
		if ( header != null )
			return header;

		Element envelope = getEnvelope();
		header = new Element();
		// The new Header takes the envelope's prefix.
		header.setName( envelope.getPrefix(), "Header" );
		envelope.insertChild( header );
		return header;
	}

	/**
	 * The children of the Header element; none when there is no header.
	 */
	public Elements getHeaderElements()
	{
		Element header = getHeader();
		// With no header, this asks the envelope for Header children, which it was just found not
		// to have. Callers get an empty Elements instead of null and can always iterate.
		return header == null ? getEnvelope().getElements( "Header" ) : header.getElements();
	}

	public Element getHeaderElement( String namespace, String name )
	{
		Element header = getHeader();
		return header == null ? null : header.getElement( namespace, name );
	}

	//
	// bytes

	public ByteArray getByteArray()
	{
		return getByteArray( null );
	}

	/**
	 * Returns the message as bytes. With envelope omission only the content of the Body is written,
	 * without the namespace declarations of the envelope.
	 */
	public ByteArray getByteArray( WSDL wsdl )
	{
		// Faults are always written as full envelopes, even when envelope omission is on.
		if ( !optimizations.getEnvelopeOmission() || isException() )
			return getDocument().getByteArray();

		Document content = SOAPEnvelopes.newOptimizedEnvelope();
		// Only the first element of the Body is written; the Header and any other Body children
		// are left out.
		content.addChild( new Element( getBody().getFirstElement() ) );
		return content.getByteArray();
	}

	/**
	 * Reads the message from bytes written with the given optimizations.
	 */
	public void setBytes( byte[] bytes, SOAPOptimizations optimizations, WSDL wsdl )
		throws IOException, ParseException
	{
		// A null optimizations value means NONE. The remembered exception is cleared, so any fault
		// status comes from the parsed content.
		this.optimizations = optimizations == null ? SOAPOptimizations.NONE : optimizations;
		exception = null;
		if ( this.optimizations.getEnvelopeOmission() )
		{
			document = SOAPEnvelopes.newOptimizedEnvelope();
			document.parse( bytes );
			// If the sender wrote a full envelope anyway, the root is Envelope and the message is
			// used as it is. A root such as getQuote sets optimized, so deoptimize later wraps it.
			optimized = !document.getRoot().getName().equals( "Envelope" );
		}
		else
		{
			document = new Document( bytes );
			optimized = false;
		}
	}

	/**
	 * Turns an optimized message back into a full envelope: the content read by setBytes is put
	 * into the Body of a new envelope.
	 */
	public void deoptimize()
	{
		if ( !optimized )
			return;

		optimized = false;
		Element content = document.getRoot();
		// The content root is detached before newRoot so it can be moved into the Body of the new
		// envelope, which uses the soap prefix.
		content.remove();
		Element envelope = document.newRoot();
		envelope.setName( "soap", "Envelope" );
		envelope.addElement( "soap", "Body" ).addElement( content );
	}

	//
	// faults

	/**
	 * Replaces the content with a fault for the throwable. A SOAPException gives its fault code,
	 * actor and detail; any other throwable gives a Server fault with its message.
	 */
	public void setException( Throwable throwable )
	{
		// Any other throwable becomes a Server fault. Its message is used, or toString when the
		// message is null, so a NullPointerException without a message gives
		// "java.lang.NullPointerException".
		SOAPException fault = throwable instanceof SOAPException
			? (SOAPException)throwable
			: new SOAPException( throwable.getMessage() != null ? throwable.getMessage() : throwable.toString() );

		// Whatever document was there, header included, is replaced. Optimizations are reset to
		// NONE so the fault is written as a full envelope.
		document = SOAPEnvelopes.newLiteralEnvelope( null );
		optimized = false;
		optimizations = SOAPOptimizations.NONE;
		Element element = document.getRoot().getElement( "Body" ).addElement( "soap", "Fault" );
		// The bare code gets the soap prefix; for example, "Client" is written as "soap:Client".
		element.addElement( "faultcode" ).setText( "soap:" + fault.getFaultCode() );
		element.addElement( "faultstring" ).setText( fault.getMessage() );
		if ( fault.getFaultActor() != null )
			element.addElement( "faultactor" ).setText( fault.getFaultActor() );

		if ( fault.getDetail() != null )
		{
			try
			{
				// The detail text is parsed as UTF-8 XML and its root element is added under the
				// Fault. For example, "<detail><x/></detail>" adds the detail element with its
				// child.
				element.addElement( new Document( fault.getDetail().getBytes( "UTF-8" ) ).getRoot() );
			}
			catch ( Exception ex )
			{
				element.addElement( "detail" ).setText( fault.getDetail() );
			}
		}

		// Stored last, and the original throwable is kept rather than the SOAPException built
		// above, so getException returns what the caller gave.
		exception = throwable;
	}

	/**
	 * True if the message carries a fault.
	 */
	public boolean isException()
	{
		// getFault goes through getBody and getDocument, so checking an optimized message
		// deoptimizes it. The null check keeps a new, empty message from failing.
		return exception != null || (document != null && getFault() != null);
	}

	/**
	 * Returns the throwable given to setException, otherwise the fault as a SOAPException, or
	 * null if the message carries no fault.
	 */
	public Throwable getException()
	{
		return exception != null ? exception : getSOAPException();
	}

	/**
	 * Returns the fault as a SOAPException, or null if the message carries no fault.
	 */
	public SOAPException getSOAPException()
	{
		// A SOAPException given to setException comes back as it was. Any other fault is rebuilt
		// from the Fault element.
		if ( exception instanceof SOAPException )
			return (SOAPException)exception;

		Element fault = getFault();
		if ( fault == null )
			return null;

		String code = fault.getString( "faultcode" );
		Element detail = fault.getElement( "detail" );
		// Everything up to the first colon is cut from the code: "soap:Client" gives "Client".
		// Without a colon, indexOf returns -1, so substring(0) keeps the whole code. The detail is
		// returned as the XML text of the detail element.
		return new SOAPException( fault.getString( "faultstring" ), code == null ? null : code.substring( code.indexOf( ':' ) + 1 ),
			fault.getString( "faultactor" ), detail == null ? null : detail.toString() );
	}

	private Element getFault()
	{
		Element body = getBody();
		// A document with no Body carries no fault.
		return body == null ? null : body.getElement( "Fault" );
	}

	//
	// attachments and MIME headers

	public MIMEData[] getAttachments()
	{
		return attachments;
	}

	public void setAttachments( MIMEData[] attachments )
	{
		this.attachments = attachments;
	}

	public void addAttachment( MIMEData attachment )
	{
		attachments = (MIMEData[])ArrayUtil.addElement( attachments, attachment );
	}

	public boolean hasAttachments()
	{
		return attachments.length > 0;
	}

	public String getAttachmentStyle()
	{
		return attachmentStyle;
	}

	public void setAttachmentStyle( String attachmentStyle )
	{
		this.attachmentStyle = attachmentStyle;
	}

	/**
	 * The MIME headers to send with the message, or null if none were added.
	 */
	public MIMEHeaders getMIMEHeaders()
	{
		return mimeHeaders;
	}

	public void addMIMEHeader( String name, String value )
	{
		// The headers object is made on the first add, so getMIMEHeaders stays null until a header
		// is added.
		if ( mimeHeaders == null )
			mimeHeaders = new MIMEHeaders();

		mimeHeaders.addHeader( name, value );
	}
}
