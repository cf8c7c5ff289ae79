package electric.http;

import electric.glue.IGLUELoggingConstants;
import electric.http.cookies.ClientCookie;
import electric.net.channel.IChannel;
import electric.util.Context;
import electric.util.XURL;
import electric.util.encoding.StringEncodings;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.io.ISource;
import electric.util.log.Log;
import electric.util.mime.MIMEHeaders;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Builds an HTTP request line and headers and writes them to the channel's output stream; the body
 * is written separately through writeSource or directly on the stream.
 */
public final class OutboundHTTPRequest implements IHTTPConstants, IGLUELoggingConstants{

    private IChannel channel;
    private String version = "HTTP/1.1"; //NO I18N
    private String method;
    private String uri;
    private String query;
    private ISource source;
    /**
     * Set once the header has been written by flushHeader, so later flushes do not send it a
     * second time.
     */
    private boolean flushedHeader;

    private MIMEHeaders headers = new MIMEHeaders();

    public OutboundHTTPRequest(){
    }

    public OutboundHTTPRequest( IChannel channel ){
        this.channel = channel;
    }

    /**
     * Text for logging only. Lines end in '\n' rather than CRLF, and a null uri shows as "null",
     * unlike writeHeader.
     */
    public String toString(){
	StringBuffer buffer = new StringBuffer();

	buffer.append(method).append(' ').append(uri);
	if (query != null){
	    buffer.append('?').append(query);
	}

	buffer.append(' ').append(version).append('\n');
	buffer.append(headers.toString());

	return buffer.toString();
    }

    public IChannel getChannel(){
        return channel;
    }

    public void setChannel( IChannel channel ){
        this.channel = channel;
    }

    public void setVersion( String version ){
        this.version = version;
    }

    public String getVersion(){
	return version;
    }

    public String getMethod(){
        return method;
    }

    public void setMethod( String method ){
        this.method = method;
    }

    public String getRequestURI(){
        return uri;
    }

    public void setRequestURI( String fullPath ){
        this.uri = fullPath;
    }

    public String getQueryString(){
        return query;
    }

    public void setQueryString( String query ){
        this.query = query;
    }

    /**
     * Decided from the Connection header together with the protocol version, so the version must
     * be set first.
     */
    public boolean isKeepAlive(){
	return HTTPUtil.isKeepAlive( headers.getHeader("Connection"), getVersion() );
    }

    /**
     * writes out the http request header
     */
    public void writeHeader() throws IOException{
	// Writes "METHOD uri[?query] VERSION" then the headers, for example "GET /a?b=1 HTTP/1.1".
	OutputStream output = channel.getOutputStream();

	output.write( StringEncodings.toProtocolEncoding(method) );
	output.write( (byte)' ' );
	if (uri != null){
	    output.write( StringEncodings.toProtocolEncoding(uri) );
	} else {
	    // A null uri falls back to the SLASH constant, so the request line always has a target.
	    output.write( IHTTPConstants.SLASH );
	}

	if (query != null){
	    output.write( (byte)'?' );
	    output.write( StringEncodings.toProtocolEncoding(query) );
	}

	output.write( (byte)' ' );
	output.write( StringEncodings.toProtocolEncoding(version) );
	output.write( IHTTPConstants.EOL );

	headers.writeHeaders( output );

	// The empty line ends the header block; without it the server keeps reading the body as
	// headers.
	output.write( IHTTPConstants.EOL );
    }

    /**
     * used when the message body is being written directly to the underlying socket
     * channel. this method will cause the http header to be written if it hasn't already been
     */
    public void flushHeader() throws IOException{
        // Writes the header at most once however many times it is called.
        if (!flushedHeader){
            writeHeader();
            flushedHeader = true;
        }
    }

    /**
     * true makes flushHeader skip writing; false makes the next flushHeader write the header
     * again.
     */
    public void setFlushedHeader( boolean flag ){
        this.flushedHeader = flag;
    }

    public MIMEHeaders getHeaders(){
        return headers;
    }

    public void setHeader( String name, String value ){
        headers.setHeader( name, value );
    }

    public void addHeader( String name, String value ){
        headers.addHeader( name, value );
    }

    public void setContentLength( int length ){
        headers.setContentLength( length );
    }

    public void setContentType( String type ){
        headers.setContentType( type );
    }

    public void addCookie( ClientCookie cookie ){
        // Version 0 cookies become a plain name=value Cookie header; other versions go to
        // addCookie1.
        if (cookie.getVersion() == 0){
            addCookie0( cookie );
        } else {
            addCookie1( cookie );
        }
    }

    void addCookie0( ClientCookie cookie ){
        // Each cookie adds its own Cookie header rather than joining an existing one.
        headers.addHeader( "Cookie", cookie.getName() + "=" + cookie.getValue() );
    }

    void addCookie1( ClientCookie cookie ){

    }

    /**
     * sets the source for sending the payload portion of the request
     */
    public void setSource( ISource source ){
        // The source must not be null; its length becomes the Content-Length header.
        this.source = source;
        setContentLength( source.getLength() );
    }

    public ISource getSource(){
        return source;
    }

    public void writeSource()
    throws IOException{
        // Writes only the body; the header must already be on the stream through writeHeader or
        // flushHeader.
        if (source != null){
            source.write( channel.getOutputStream() );
        }
    }

    public boolean canResendSource(){
        // A request with no body can always be sent again.
        return source == null || source.canResend();
    }

    /**
     * used when the message body is being written directly to the underlying socket
     * channel. this method will cause the http header to be written if it hasn't already
     * been and then flush the socket output stream
     */
    public void flush() throws IOException{
        // The header goes out before the stream is flushed, so buffered body bytes never reach the
        // socket ahead of it.
        flushHeader();
        channel.getOutputStream().flush();
    }

    public InboundHTTPResponse send( XURL url, int maxTries, Context context ) throws IOException, SecurityException{
        return new HTTPMessage( this, url, maxTries, context ).send();
    }

    /**
     * convenience method that performs the following:
     *
     * <li> 1. creates the url
     * <li> 2. sets request method to GET
     * <li> 3. sets the http version to 1.1
     * <li> 4. sets the host and port header
     * <li> 5. sets the user-agent
     * <li> 6. sets the connection header based on the keepalive policy of the context
     * <li> 7. uses the url path for the request uri
     * <li> 8. sends the request with a maximum number of 2 tries
     * 
     */
    public byte[] get( String urlString, Context context ) throws IOException, SecurityException{
        XURL url = new XURL( urlString );

        setMethod( "GET" );
        setVersion( "HTTP/1.1" );
        // The port is always included, for example "host:8080".
        setHeader( "Host", url.getHost()+":"+url.getPort() );
        setHeader( "User-Agent", SERVER_TYPE );
        setHeader( "Connection", (HTTPUtil.isKeepAlive(context) ? "Keep-Alive" : "Close") );
        setRequestURI( url.getFile() );

        // A failed try is retried until 2 tries have failed.
        InboundHTTPResponse response = send( url, 2, context );

        if (Log.isLogging( HTTP_EVENT )){
            Log.log( HTTP_EVENT, "inbound response from "+response.getHost() + '\n' + response );
        }

        try {
            // Any status other than 200 is an error here, including other 2xx codes.
            if (response.getStatus() != SC_OK){
                String message = "http get error: "+urlString+" "+response.getMessage()+".";
                throw new IOException( message + " response code: "+response.getStatus() );
            }

            // The body is read before close, since the bytes come from the open response.
            return response.getBytes();
        } finally {
            response.close();
        }
    }

}
