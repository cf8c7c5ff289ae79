/*
 * Lays out a multipart/related message, a SOAP root part followed by attachment parts, as one
 * chained stream whose byte length and Content-Type are worked out up front. The constructor fixes
 * each part's delimiter, sums the sizes, serializes the root headers and then builds the stream.
 * The boundary, root id and Content-Type are static, so all builders share them.
 */
package electric.util.mime;

import electric.util.array.ArrayUtil;
import electric.util.array.ByteArray;
import electric.util.encoding.StringEncodings;
import electric.util.http.IHTTPConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Vector;

/**
 *
 * <b>This class is intended for internal use, its performance,
 * behavior, and interface are subject to change.</b>
 *<p>
 *
 */
 
public final 
class MIMEBuilder implements IHTTPConstants, IMIMEConstants
{
	private static final byte EOL[] = StringEncodings.toProtocolEncoding( "\r\n" );
	/**
	 * Fixed once per class load; the millisecond clock gives each JVM run its own boundary text.
	 */
	private static final byte[] MIME_PART_BOUNDARY = StringEncodings.toProtocolEncoding( "MIME_boundary"+System.currentTimeMillis() );
	private static final byte[] MIME_PART_SEPARATOR = (byte[]) ArrayUtil.addElements( StringEncodings.toProtocolEncoding( "--" ), MIME_PART_BOUNDARY );
	
	
	private int contentLength;
	/**
	 * Static, so setRootContentId changes the root id and Content-Type seen by every builder.
	 */
	private static String startMimePart;
	private SequenceInputStream sequenceStream;  
	private static String contentType;

	/**
	 * Runs after the static fields above are initialized, which matters because
	 * setMultipartContentType reads MIME_PART_BOUNDARY; it gives contentType a value before any
	 * builder exists.
	 */
	static 
		{ setRootContentId( "http://www.product.example/rootpart.xml" );
		}

	public 
	MIMEBuilder( MIMEData parts[], ByteArray soap, MIMEHeaders rootHeaders ) 
		throws IOException
		{ //calculate length of mime message
			contentLength = soap.length;
			for ( int i=0; i < parts.length; i++ )
			 	{ parts[i].setDelimiter( MIME_PART_SEPARATOR );
			 	  // The delimiter must be set first, because getFormattedContentLength throws
			 	  // IllegalStateException while it is null.
			 	  contentLength += parts[i].getFormattedContentLength();
			 	}
			
			rootHeaders.addHeader( "Content-Location", startMimePart );
			rootHeaders.setIntHeader( "Content-Length", soap.length );
			ByteArrayOutputStream temp = new ByteArrayOutputStream();
			rootHeaders.writeHeaders( temp );
			byte rootHeadersData[] = temp.toByteArray();
		  	contentLength += rootHeadersData.length;

		  	// These totals must mirror getSequenceInputStream: the opening and tail separators,
		  	// the two "--" bytes closing the tail, and four EOLs (three around the root headers
		  	// and one after the SOAP body).
		  	contentLength += MIME_PART_SEPARATOR.length*2;
		  	contentLength += 2;															//tail delimiter
		  	contentLength += EOL.length*4;	
			sequenceStream = getSequenceInputStream( parts, soap, rootHeadersData );
      	}
              
	private SequenceInputStream 
	getSequenceInputStream( MIMEData parts[], ByteArray soap, byte rootHeadersData[] ) 
		throws IOException
		{ Vector data = new Vector(); 
		
		  // Yields EOL, separator, EOL, headers, EOL. writeHeaders ends each header with its own
		  // EOL, so this last EOL forms the blank line that closes the root part's header block.
		  byte[] beginDataStream = (byte[]) ArrayUtil.addElements( (byte[]) ArrayUtil.addElements( (byte[]) ArrayUtil.addElements( (byte[]) ArrayUtil.addElements( EOL, 
				  										MIME_PART_SEPARATOR ), EOL ), rootHeadersData ), EOL );
			data.addElement( new ByteArrayInputStream( beginDataStream ) );   //[ \r\n, "--", boundary, \r\n, headers, \r\n ]
			data.addElement( new ByteArrayInputStream( soap.bytes, soap.offset, soap.length ) );	  //data
			data.addElement( new ByteArrayInputStream( EOL ) );     
		
		  for ( int i = 0; i < parts.length; i++ )
		     { //part in its formatted (on the wire) form
			   InputStream partIn = parts[i].getFormattedInputStream();
			   data.addElement( partIn );
		     }
          
		  //tail delimiter "--"+boundary +"--"
		  byte endOfStreamBytes[] = (byte[]) ArrayUtil.addElements( MIME_PART_SEPARATOR, StringEncodings.toProtocolEncoding( "--" ) );  
		  data.addElement( new ByteArrayInputStream( endOfStreamBytes ) );
		
	      // Parts are read in array order, and each part's own stream is consumed only when the
	      // sequence reaches it.
	      return new SequenceInputStream( data.elements() );
		}
		
	public InputStream 
	getInputStream()
		{ return sequenceStream;	
		}
	
	public int 
	getContentLength()
		{ return contentLength;
		}
	
	public static void 
	setRootContentId( String contentId )
		{ startMimePart = contentId; 
		  // Keeps contentType in step with the root id, since its start parameter embeds that id.
		  setMultipartContentType( contentId );
		}

	public static String 
	getRootContentId()
		{ return startMimePart;
		}
	
	//Multipart/Related; boundary=MIME_boundary<time>; type=text/xml; start="<root content id>" 
	private static void
	setMultipartContentType( String startMimePart )
		{ StringBuffer temp = new StringBuffer();
		  temp.append( "Multipart/Related" );
		  temp.append( ';' ).append( ' ' );
		  temp.append( "boundary=" ).append( StringEncodings.fromProtocolEncoding( MIME_PART_BOUNDARY ) ).append( ';' ).append( ' ' );
		  temp.append( "type=" ).append( "text/xml" ).append( ';' ).append( ' ' );
		  temp.append( "start=\"<" ).append( startMimePart ).append( ">\"" );
		  contentType = temp.toString();
		}
	
	public String 
	getContentType()
		{ return contentType;
		}
}
