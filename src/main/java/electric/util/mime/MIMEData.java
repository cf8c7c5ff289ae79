package electric.util.mime;

import electric.util.Context;
import electric.util.UUID;
import electric.util.XURL;
import electric.util.array.ArrayUtil;
import electric.util.http.IHTTPConstants;
import electric.util.ids.IIDGenerator;
import electric.util.io.ChunkedInputStream;
import electric.util.io.Streams;
import electric.util.string.Strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * <p>
 * MIME data represents information to be sent related to a soap message.  The
 * contents of the MIME data is specified by an InputStream, content type,
 * and content length.
 * </p><p>
 * The MIME data also contains a reference to an IDataHandler that is
 * responsible to de-serialize the MIMEData.
 * IDataHandler(s) are registered in a Context under the property
 * <code>&lt;content type&gt; dataHandler</code>.  When none is registered for the
 * content type, the handler registered as <code>*\/* dataHandler</code> is used,
 * and if there is none either, a FileDataHandler.
 *</p>
 *
 *@see electric.util.Context
 */

public class 
MIMEData implements IIDGenerator, IMIMEConstants, IHTTPConstants 
{ 
  public MIMEHeaders headers = new MIMEHeaders();
  public InputStream input;
  private String baseContentLocation;
  private String contentLabel;
  private String contentId;
  private IDataHandler handler;
  private byte[] headersBytes;
  private byte[] delimiter;

  public
  MIMEData()
  {
  }

  public
  MIMEData( String contents )
    {
	  
	  
    this( contents, "text/plain" );
    }

  public
  MIMEData( String contents, String contentType )
    {
	  
	  
    // String.getBytes() with no argument uses the platform default charset.
    this( contents.getBytes(), contentType );
    }

  public
  MIMEData( byte contents[] )
    {
	  
	  
    this( contents, "application/binary" );
    }

  public
  MIMEData( byte contents[], String contentType )
    {
	  
	  
    this( new ByteArrayInputStream( contents ), contents.length, contentType );
    }

  public
  MIMEData( URL url )
    throws IOException
    {
	  
	  
    URLConnection conn = url.openConnection();
    conn.connect();
    // Ensures a Content-ID header exists before other headers are added, so the id is written with
    // the part.
    generateId();
    setContentType( conn.getContentType() );
    setInputStream( conn.getInputStream() );
    // URLConnection reports -1 when the length is unknown; the content is then read to learn it.
    int length = conn.getContentLength();
    if ( length < 0 )
      {
      byte[] bytes = Streams.readFully( conn.getInputStream() );
      setInputStream( new ByteArrayInputStream( bytes ) );
      length = bytes.length;
      }
    setContentLength( length );
    }

  public
  MIMEData( InputStream input, int contentLength )
    {
	  
	  
    this( input, contentLength, "application/binary" );
    }

  public
  MIMEData( InputStream input, int contentLength, String contentType )
    {
	  
	  
    setInputStream( input );
    setContentLength( contentLength );
    setContentType( contentType );
    }

  public
  MIMEData( File file )
    throws FileNotFoundException
    {
	  
	  
    this( file, "application/binary" );
    }

  public
  MIMEData( File file, String contentType )
    throws FileNotFoundException
    {
	  
	  
    generateId();
    setInputStream( new FileInputStream( file ) );
    setContentLength( (int) file.length() );
    setContentType( contentType );
    }

  /**
   * creates a mime data object based on the contents of the given input stream
   * a handler is selected based on the content type
   */
  public
  MIMEData( InputStream input, String baseContentLocation, Context context )
    throws IOException
    {
	  
	  
    // The base location must be set before readHeaders, which uses it to build the content label.
    setBaseContentLocation( baseContentLocation );
    readHeaders( input );
    readContent( input, context );
    }

  /**
   * creates a mime data object based on the contents of the given input stream.
   * a handler is selected based on the content type
   */
  public
  MIMEData( InputStream input, String baseContentLocation, String delimiter, Context context )
    throws IOException
    {
	  
	  
    setBaseContentLocation( baseContentLocation );
    // The delimiter must be set before readContent, which passes it to the handler. getBytes()
    // uses the platform default charset.
    setDelimiter( delimiter.getBytes() );
    readHeaders( input );
    readContent( input, context );
    }

  public void
  setInputStream( InputStream input )
    {
	  
	  
    this.input = input;
    }

  public InputStream
  getInputStream()
    {
	  
	  
    return input;
    }

  public void
  setContentType( String contentType )
    {
	  
	  
    headers.setHeader( "Content-Type", contentType );
    }

  public String
  getContentType()
    {
	  
	  
    return headers.getHeader( "Content-Type" );
    }

  public int
  getContentLength()
    {
	  
	  
    return headers.getIntHeader( "Content-Length" );
    }

  public void
  setContentLength( int contentLength )
    {
	  
	  
    headers.setIntHeader( "Content-Length", contentLength );
    }

  /**
   * returns an input stream for accessing this mime message in its formatted (on the wire)
   * form
   */
  public InputStream
  getFormattedInputStream()
    throws IOException
    {
	  
	  
    // The wire layout is EOL, delimiter, EOL, headers, EOL, content, EOL. That is four EOLs, which
    // getFormattedContentLength counts.
    byte headers[] = getHeadersBytes();
    byte[] beginData = (byte[]) ArrayUtil.addElements( (byte[]) ArrayUtil.addElements( (byte[]) ArrayUtil.addElements( IHTTPConstants.EOL, delimiter ), IHTTPConstants.EOL ), headers );
    beginData = (byte[]) ArrayUtil.addElements( beginData, IHTTPConstants.EOL );

    // This wraps the live input stream, so reading the formatted stream consumes this part's
    // content.
    SequenceInputStream beginStream = new SequenceInputStream( new ByteArrayInputStream( beginData ), input );
    return new SequenceInputStream( beginStream, new ByteArrayInputStream( IHTTPConstants.EOL ) );
    }

  public int
  getFormattedContentLength()
    throws IOException
    {
	  
	  
    if ( delimiter == null )
    	throw new IllegalStateException( "cannot call getFormattedContentLength until mime boundary is set" );
    // For example, 100 content bytes, 40 header bytes, a 30-byte delimiter and a two-byte EOL give
    // 100+40+30+8 = 178.
    return getContentLength() + getHeadersBytes().length + delimiter.length + 4*IHTTPConstants.EOL.length;
    }

  /**
   * The serialized headers are cached on first use. Header changes made after that point are not
   * reflected in the length or the formatted stream.
   */
  byte[] getHeadersBytes()
    throws IOException
    { if ( headersBytes == null )
        { ByteArrayOutputStream temp = new ByteArrayOutputStream();
          headers.writeHeaders( temp );
          headersBytes = temp.toByteArray();
        }

      return headersBytes;
    }

  public void
  setBaseContentLocation( String baseContentLocation )
    {
	  
	  
    this.baseContentLocation = baseContentLocation;
    }

  public String
  getContentId()
    {
	  
	  
    String contentId = headers.getHeader( "Content-ID" );
    if ( contentId == null )
      return null;
    // Strips the angle brackets, so a header value of <x> yields x.
    if ( contentId.startsWith( "<" ) )
      contentId = contentId.substring( 1 );
    if ( contentId.endsWith( ">" ) )
      contentId = contentId.substring( 0, contentId.length()-1 );
    return contentId;
    }

  public String
  getContentLabel()
    {
	  
	  
    return contentLabel;
    }

  public void
  setContentLabel( String contentLabel )
    {
	  
	  
    this.contentLabel = contentLabel;
    }


  public void
  setHandler( IDataHandler handler )
    {
	  
	  
    this.handler = handler;
    }

  public IDataHandler
  getHandler()
    {
	  
	  
    return handler;
    }

  public byte[]
  getBytes()
    throws IOException
    {
	  
	  
    // Reads exactly Content-Length bytes from input and consumes them.
    return Streams.readFully( input, getContentLength() ); 
    }

  public boolean
  dispose()
    throws IOException
    {
	  
	  
    // When there is no handler, there is nothing to release, so the call reports success.
    return handler != null ? handler.dispose() : true;
    }

  /**
   * <b>THIS IS AN INTERNAL METHOD, IT'S INTERFACE IS SUBJECT TO CHANGE</b>
   */
  public void
  readHeaders( InputStream input )
    throws IOException
    {
	  
	  
    // The content label is set in one of four ways. An absolute Content-Location is used as is. A
    // relative one is spliced onto the base, with "thismessage:/" in front when the base has no
    // protocol. With no base, "thismessage:/" is prefixed to the location. With no location, the
    // label is "cid:" plus the Content-ID without its brackets.
    headers.readHeaders( input );
    String contentLocation = headers.getHeader( "Content-Location" );
    if ( contentLocation != null )
      { if ( XURL.hasProtocol( contentLocation ) )
          { contentLabel = contentLocation;
            return;
          }

        StringBuffer contentLabel = new StringBuffer();
        if ( baseContentLocation != null )
          { if ( !XURL.hasProtocol( baseContentLocation ) )
              contentLabel.append( "thismessage:/" );
            contentLabel.append( Strings.splice( baseContentLocation, contentLocation ) );
          }
        else
          { contentLabel.append( "thismessage:/" );
            contentLabel.append( contentLocation );
          }
        this.contentLabel = contentLabel.toString();
      }
    else
      contentLabel = "cid:"+getContentId();
    }

  /**
   * <b>THIS IS AN INTERNAL METHOD, IT'S INTERFACE IS SUBJECT TO CHANGE</b>
   */
  public void
  readContent( InputStream input, Context context )
    throws IOException
    {
	  
	  
    //if chunked, handle it here so nothing down stream has to deal with chunking
    String transferEncoding = headers.getHeader( "Transfer-Encoding" );
    // The match is case-insensitive. A stream that is already chunked is not wrapped a second
    // time.
    if ( transferEncoding != null && transferEncoding.toLowerCase().startsWith( "chunked" ) && !(input instanceof ChunkedInputStream) )
      input = new ChunkedInputStream( input );

    prepareDataHandler( context );
    int contentLength = getContentLength();
    String contentLabel = getContentLabel();
    // The handler receives the possibly wrapped stream, not the caller's original.
    handler.readContent( input, contentLength, contentLabel, delimiter, context );
    this.input = handler.getInputStream();
    if ( this.input == null )
      throw new IOException( "mime data handler produced invalid input stream for the mime content" );
    // This compares against the stream the handler was given, which may be the chunked wrapper.
    if ( this.input.equals( input ) )
      throw new IOException( "mime data handler must create a new input stream, original input stream cannot be reused" );
    }

  //***** prepare handling mechanism for content to be read later

  private synchronized void
  prepareDataHandler( Context context )
    throws IOException
    {
	  
	  
    // A handler already set through setHandler or an earlier call takes precedence over any
    // registered handler.
    if ( handler != null )
      return;

    // The key is the full Content-Type value plus " dataHandler", for example "image/gif
    // dataHandler". Any parameters in the header become part of the key.
    Object obj = context.getProperty( getContentType() + " dataHandler" );
    if ( obj == null )
      obj = context.getProperty( "*/* dataHandler" );

    if ( obj == null )
      handler = new FileDataHandler();
    else if (  obj instanceof IDataHandler )
      handler = (IDataHandler) obj;
    else
      throw new IOException( "the data handler "+obj+" does not implement "+
                              IDataHandler.class.getName() );
    }

  //***** header information *****/

  /**
   * <b>THIS IS AN INTERNAL METHOD, IT'S INTERFACE IS SUBJECT TO CHANGE</b>
   */
  public String
  generateId()
    {
	  
	  
    // For example, an existing Content-ID of <part1> returns "cid:thismessage:/part1" and leaves
    // the header unchanged. The prefix goes only into the field and the return value.
    contentId = getContentId();
    if ( contentId == null )
      { contentId = "http://"+new UUID().getKey();
        headers.setHeader( "Content-ID", "<"+contentId+">" );
      }
    else if ( !XURL.hasProtocol( contentId ) )
      contentId = "thismessage:/"+contentId;
    return "cid:"+contentId;
    }

  /**
   * <b>THIS IS AN INTERNAL METHOD, IT'S INTERFACE IS SUBJECT TO CHANGE</b>
   */
  public void 
  setDelimiter( byte delimiter[] )
    {
	  
	  
    // The array is stored by reference, not copied.
    this.delimiter = delimiter;
    }

  /**
   * <b>THIS IS AN INTERNAL METHOD, IT'S INTERFACE IS SUBJECT TO CHANGE</b>
   */
  public byte[]
  getDelimiter()
    {
	  
	  
    return delimiter;
    }
}
