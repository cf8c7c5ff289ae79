/*
 * Holds an ordered list of name/value header pairs with case-insensitive lookup, reads them from a
 * header block and writes them back as ASCII lines. Each add or remove builds a new headers array,
 * so duplicates from addHeader keep insertion order, while setHeader overwrites the first match in
 * place. Integer, date and charset helpers sit on top of getHeader and setHeader, and dates go
 * through three shared static SimpleDateFormat instances.
 */
package electric.util.mime;

import electric.util.encoding.StringEncodings;
import electric.util.http.IHTTPConstants;
import electric.util.io.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 *
 * <b>This class is intended for internal use, its performance,
 * behavior, and interface are subject to change.</b>
 *<p>
 *
 */

public final 
class MIMEHeaders implements IHTTPConstants 
  {
	private static final String[][] NO_HEADERS = new String[0][0];

  private static TimeZone gmt = TimeZone.getTimeZone( "GMT" );
  private static SimpleDateFormat dateFormatter1;
  private static SimpleDateFormat dateFormatter2;
  private static SimpleDateFormat dateFormatter3;
  
  static
    { initDateFormatters();
    }


  /**
   * Each row is {name, value}; names may repeat and keep the spelling they were stored with.
   */
  public String[][] headers = NO_HEADERS;

  public String
  toString()
    { 
      StringBuffer result = new StringBuffer();
      for( int i=0; i<headers.length; i++ )
        result.append( headers[i][0] ).append( ": " ).append( headers[i][1] ).append( '\n' );
      return result.toString();
    }

  public void
  readHeaders( InputStream input )
    throws IOException
    { 
      String line;
      while ( true )
        { line = Streams.readLine( input, StringEncodings.getProtocolEncoding() );
          // A null line (end of input) or a line of two characters or fewer, such as the empty
          // line after the headers, ends the block.
          if ( line == null || line.length() <= 2 )
            break;
          int index;
          if ( (index=line.indexOf( ':' )) == -1 )
            throw new IOException( "illegal HTTP header: "+line );

          // Splits at the first colon and trims both sides, so "Content-Type : text/xml" gives
          // name Content-Type and value text/xml; later colons stay in the value. Repeated names
          // are appended, not merged.
          addHeader( line.substring( 0, index ).trim(), line.substring( index+1, line.length() ).trim() );
        }
    }
  
  public void
  writeHeaders( OutputStream stream )
    throws IOException
    { 
      // Writes name, SEPARATOR, value and EOL for each header with no closing blank line; callers
      // add that EOL themselves.
      for ( int i=0; i<headers.length; i++ )
        { stream.write( headers[i][0].getBytes( "ASCII" ) );
          stream.write( SEPARATOR );
          stream.write( headers[i][1].getBytes( "ASCII" ) );
          stream.write( EOL );
        }
    }

  public void
  clearHeaders()
    { headers = NO_HEADERS;
    }

  public String
  getHeader( String name )
    {
	  
	  
    // Returns only the first match, comparing names without regard to case; null when absent.
    for( int i=0; i<headers.length; i++ )
      if ( name.equalsIgnoreCase( headers[i][0] ) )
        return headers[i][1];
    return null;
    }

  public Enumeration
  getHeaders( String name )
    {
	  
	  
    Vector matches = new Vector();
    for( int i=0; i<headers.length; i++ )
      if ( name.equalsIgnoreCase( headers[i][0] ) )
        matches.addElement( headers[i][1] );
    return matches.elements();
    }

  public boolean
  containsHeader( String name )
    {
	  
	  
    return getHeader( name ) != null;
    }

  public Enumeration
  getHeaderNames()
    {
	  
	  
    Vector names = new Vector();
    // Vector.contains uses equals, so names that differ only in case are listed separately.
    for ( int i=0; i<headers.length; i++ )
      if ( !names.contains( headers[i][0] ) )
        names.addElement( headers[i][0] );
    return names.elements();
    }

  public void
  setHeader( String name, String value )
    {
	  
	  
    // Overwrites the first case-insensitive match and also replaces the stored name with the
    // caller's spelling; later duplicates are left as they are.
    for ( int i=0; i<headers.length; i++ )
      if ( name.equalsIgnoreCase( headers[i][0] ) )
        { headers[i][0] = name;
          headers[i][1] = value;
          return;
        }

    addHeader( name, value );
    }

  public void
  addHeader( String name, String value )
    {
	  
	  
    String newHeaders[][] = new String[ headers.length+1 ][];
    System.arraycopy( headers, 0, newHeaders, 0, headers.length );
    newHeaders[ headers.length ] = new String[] { name, value };
    headers = newHeaders;
    }

  public void
  addHeaders( MIMEHeaders addHeaders )
    {
	  
	  
    String newHeaders[][] = new String[ headers.length + addHeaders.headers.length ][];
    System.arraycopy( headers, 0, newHeaders, 0, headers.length );
    // Copies each pair into a fresh row, so later setHeader calls here do not change the rows of
    // addHeaders.
    for ( int i=0; i<addHeaders.headers.length; i++ )
      newHeaders[headers.length+i] = new String[] { addHeaders.headers[i][0], addHeaders.headers[i][1] };

    headers = newHeaders;
    }

  public String
  removeHeader( String name )
    {   
	
	
    // Removes only the first case-insensitive match and returns its value, or null when there is
    // none.
    for ( int i=0; i<headers.length; i++ )
      if ( headers[i][0].equalsIgnoreCase( name ) )
        {
        String value = headers[i][1];

        int length = headers.length;
        String newHeaders[][] = new String[length-1][];
        System.arraycopy( headers, 0, newHeaders, 0, i );
        System.arraycopy( headers, i+1, newHeaders, i, length-i-1 );
        headers = newHeaders;

        return value;
        }

    return null;
    }

  public void
  removeHeaders( String name )
    {
	
	
    // Repeats until removeHeader finds nothing, which clears every header with that name.
    while ( removeHeader( name ) != null ){}
    }

  public int
  getIntHeader( String name )
    { 
	
	
    String header = getHeader( name );
    // Gives -1 when the header is absent; a non-numeric value makes parseInt throw
    // NumberFormatException.
    return header == null ? -1 : Integer.parseInt( header );
    }

  public void
  setIntHeader( String name, int value )
    { 
	
	
    setHeader( name, String.valueOf( value ) );
    }

  public void
  addIntHeader( String name, int value )
    { 
	
	
    addHeader( name, String.valueOf( value ) );
    }

  public int
  getContentLength()
    { 
	
	
    return getIntHeader( "Content-Length" );
    }

  public void
  setContentLength( int value )
    { setIntHeader( "Content-Length", value );
    }

  public String
  getContentType()
    { 
	
	
    return getHeader( "Content-Type" );
    }

  public void
  setContentType( String value )
    { setHeader( "Content-Type", value );
    }

  public void
  setCharacterEncoding( String charset )
    throws UnsupportedEncodingException
    { 
	
	
    if ( charset == null )
      return;
    String contentType = getContentType();
    if ( contentType == null )
      return;

    // Without a charset the parameter is appended; otherwise everything from charset= onward is
    // replaced. For example, "text/xml; charset=a; x=y" with UTF-8 becomes "text/xml;
    // charset=UTF-8", so parameters after the old charset are dropped.
    if ( getCharacterEncoding() == null )
      setContentType( contentType+"; "+"charset="+charset );
    else
      { String prefix = contentType.substring( 0, contentType.indexOf( "charset=" ) );
        setContentType( prefix + "charset=" + charset );
      }
    }

  public String
  getCharacterEncoding()
    { 
	
	
    String contentType = getContentType();
    if ( contentType == null )
      return null;

    int index = contentType.indexOf( "charset=" );
    if ( index == -1 )
      return null;

    // Reads up to the next ';' or the end. For example, text/xml; charset="utf-8" first yields
    // "utf-8" with its quotes, and the check below then drops the first and last characters to
    // give utf-8.
    int i = index + "charset=".length();
    StringBuffer temp = new StringBuffer();
    while ( i < contentType.length() && contentType.charAt( i ) != ';' )
      temp.append( contentType.charAt( i++ ) );
    String charset = temp.toString();
    if ( charset.startsWith( "\"" ) )
      charset = charset.substring( 1, charset.length()-1 );
    return charset;
    }

  public long
  getDateHeader( String name )
    { 
	
	
    String date = getHeader( name );
    if ( date == null )
      return -1;

    // Returns -1 when the header is absent. Otherwise the three patterns are tried in turn, and if
    // the third also fails its exception reaches the caller.
    try
      {
      // SimpleDateFormat is not thread-safe, so each formatter is locked while in use. A failed
      // parse returns null, getTime then throws, and the next pattern is tried.
      synchronized( dateFormatter1 )
        { return dateFormatter1.parse( date, new ParsePosition(0) ).getTime(); }
      }
    catch( Exception e )
      {
      try
        {
        synchronized( dateFormatter2 )
          { return dateFormatter2.parse( date, new ParsePosition(0) ).getTime(); }
        }
      catch( Exception e2 )
        {
        synchronized( dateFormatter3 )
          { return dateFormatter3.parse( date, new ParsePosition(0) ).getTime(); }
        }
      }
    }

  public void
  setDateHeader( String name, long date )
    { 
	
	
    // Always writes with the first pattern, in GMT, so getDateHeader reads the value back on its
    // first attempt.
    synchronized( dateFormatter1 )
      { setHeader( name, dateFormatter1.format( new Date( date ) ) ); }
    }

  public void
  addDateHeader( String name, long date )
    { 
	
	
    synchronized( dateFormatter1 )
      { addHeader( name, dateFormatter1.format( new Date( date ) ) ); }
    }

  private static void
  initDateFormatters()
    { 
	
	
    // Locale.US keeps day and month names in English whatever the default locale is.
    dateFormatter1 = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss z", Locale.US );
    dateFormatter1.setTimeZone( gmt );
    dateFormatter2 = new SimpleDateFormat( "EEEEE, dd-MMM-yy HH:mm:ss z", Locale.US );
    dateFormatter2.setTimeZone( gmt );
    // This pattern has no zone field, so setTimeZone makes parsed times count as GMT.
    dateFormatter3 = new SimpleDateFormat( "EEE MMM dd HH:mm:ss yyyy", Locale.US );
    dateFormatter3.setTimeZone( gmt );
    }
  }
