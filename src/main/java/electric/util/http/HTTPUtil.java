package electric.util.http;

import electric.util.Context;
import electric.util.XURL;
import electric.util.array.ArrayUtil;
import electric.util.lex.Lex;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * Helper class for simple HTTP stuff
 */

public final class HTTPUtil implements IHTTPConstants
{

    public static String decode( String value )
    {
        // This fast path skips the decoder when nothing is escaped. Both paths trim, so the result
        // does not depend on the path taken. A null value throws.
        if( value.indexOf( '+' ) == -1 && value.indexOf( '%' ) == -1 )
            return value.trim();

        return URLDecoder.decode( value ).trim();
    }

    public static String encode( String value )
    {
        // The value is trimmed before encoding, so leading and trailing spaces never reach the
        // URL.
        return URLEncoder.encode( value.trim() );
    }


    public static String getContextPath( XURL xurl )
    {
        // A one-character file such as "/" counts as the root and gives "".
        return xurl.getFile() == null || xurl.getFile().length() == 1 ? "" : xurl.getFile();
    }

    public static XURL getTCPXURL( XURL xurl )
    {
        // http maps to tcp and https to ssl, keeping host and port. Any other protocol throws.
        if( HTTP_PROTOCOL.equals( xurl.getProtocol() ) )
            return new XURL( "tcp", xurl.getHost(), xurl.getPort(), null, null );
        else if( HTTPS_PROTOCOL.equals( xurl.getProtocol() ) )
            return new XURL( "ssl", xurl.getHost(), xurl.getPort(), null, null );
        else
            throw new RuntimeException( "unknown protocol. cannot create url" );
    }

    public static String getQueryString( String xurl )
    {
        if( xurl == null )
            return null;

        int index = xurl.indexOf( "?" );

        if( index == -1 )
            return null;

        // Everything after the first '?' is returned, so "x?" gives "".
        return xurl.substring( index + 1 );
    }

    /**
     * get the given parameter from the url
     */

    public static String getParameter( String url, String key )
    {
        if( url == null )
            return null;

        //find index of parameter key followed by its value
        int index = indexOfParameter( url, key, "=" );

        //if key is not part of query string then return null
        if( index == -1 )
            return null;

        // This skips the '?' or '&', the key and the '='. For example, "?id=5" with key "id"
        // starts reading at index 0 + 2 + 2 = 4, which gives "5".
        int i = index + key.length() + 2;
        StringBuffer stringBuffer = new StringBuffer();
        char next;

        //read characters until & or end of string reached
        while( i < url.length() )
        {
            next = url.charAt( i++ );

            if( next == '&' )
                break;

            stringBuffer.append( next );
        }

        //decode the value
        return decode( stringBuffer.toString() );
    }

    /**
     * index of the '?' or '&' before the parameter named key, which must be followed
     * by the end of the url or one of the given characters
     */
    private static int indexOfParameter( String url, String key, String ends )
    {
        for( int index = url.indexOf( key ); index != -1; index = url.indexOf( key, index + 1 ) )
        {
            int end = index + key.length();

            if( index > 0 && "?&".indexOf( url.charAt( index - 1 ) ) != -1 && ( end == url.length() || ends.indexOf( url.charAt( end ) ) != -1 ) )
                return index - 1;
        }

        return -1;
    }

    public static boolean hasParameter( String xurl, String key )
    {
        return xurl != null && indexOfParameter( xurl, key, "=&" ) != -1;
    }

    public static String removeParameter( String url, String key )
    {
        int index = indexOfParameter( url, key, "=&" );

        if( index == -1 )
            return url;

        // The parameter ends at the next '&'. If there is none, everything from the match onward
        // is cut; for the only parameter that includes the '?'. For example, "a?x=1&y=2" without x
        // gives "a?y=2".
        int lastParamIndex = url.indexOf( '&', index + 1 );

        if( lastParamIndex == -1 )
            return url.substring( 0, index );
        else if( url.charAt( index ) == '?' )
            // keep the '?' so the following parameter stays in the query string
            return url.substring( 0, index + 1 ) + url.substring( lastParamIndex + 1 );
        else
            return url.substring( 0, index ) + url.substring( lastParamIndex );
    }

    /**
     * add a parameter with no value
     */
    public static String addParameter( String url, String value )
    {
        String encodedValue = encode( value );

        // '?' opens the query when there is none yet; otherwise '&' appends to it.
        return ( url + ( url.indexOf( "?" ) == -1 ? "?" : "&" ) + encodedValue );
    }

    public static String addParameter( String url, String key, String value )
    {

        String encodedKey = encode( key );
        String encodedValue = encode( value );

        return ( url + ( url.indexOf( "?" ) == -1 ? "?" : "&" ) + encodedKey + "=" + encodedValue );
    }


    /**
     * get the parameters of a query string as a 2D array
     *
     * each entry in the array is a pair of tokens (parameter name and value)
     */

    public static String[][] getParametersAsArray( String queryString ) throws IOException
    {
        Lex lex = new Lex( queryString, "=&", 1 );

        String[][] parameters = new String[ 0 ][ 0 ];

        String name, value;

        while( !lex.eof() )
        {
            name = decode( lex.readToken() );
            value = "";

            //if we have more input and the next char is an = then read the value

            if( !lex.eof() && lex.readChar() == '=' )
                value = decode( lex.readToPattern( "&", 10 ) );

            // Order and duplicates are kept. A name with no '=' gets "" as its value.
            parameters = (String[][]) ArrayUtil.addElement( parameters, new String[]{ name, value } );
        }

        return parameters;
    }

    /**
     * get the parameters of a query string as Context
     */

    public static Context getParametersAsContext( String queryString ) throws IOException
    {
        Context context = new Context();

        //get parameters as a 2D array

        String[][] parameters = getParametersAsArray( queryString );

        //populate the context

        for( int i = 0; i < parameters.length; i++ )
            context.addProperty( parameters[ i ][ 0 ], parameters[ i ][ 1 ] );

        return context;
    }

    public static void addParameters( Hashtable target, String queryString ) throws IOException
    {
        //get parameters as a 2D array
        String[][] parameters = getParametersAsArray( queryString );

        String key, value;
        String[] values;

        //add the parameters to the given hashtable

        for( int i = 0; i < parameters.length; i++ )
        {
            key = parameters[ i ][ 0 ];
            value = parameters[ i ][ 1 ];
            values = (String[]) target.get( key );

            // Repeated keys build up into one String[] in order of appearance.
            if( values == null )
                target.put( key, new String[]{ value } );
            else
                target.put( key, ArrayUtil.addElement( values, value ) );
        }
    }

    public static boolean isDIMEMultipart( String contentType )
    {
        if( contentType == null )
            return false;

        // Only an exact match counts here, so a value with parameters does not.
        if( contentType.equalsIgnoreCase( "application/dime" ) )
            return true;

        return false;
    }

    public static boolean isMIMEMultipart( String contentType )
    {
        if( contentType == null )
            return false;

        // Short values are rejected before the substring call. The case-insensitive prefix lets
        // "multipart/related; boundary=..." match.
        if( contentType.length() < MULTIPART_CONTENT_TYPE.length() )
            return false;

        String part = contentType.substring( 0, MULTIPART_CONTENT_TYPE.length() );

        return part.equalsIgnoreCase( MULTIPART_CONTENT_TYPE );
    }

    public static boolean isMultipart( String contentType )
    {
        if( contentType == null )
            return false;

        return isMIMEMultipart( contentType ) || isDIMEMultipart( contentType );
    }

    public static boolean isKeepAlive( Context properties )
    {
        String keepAlive = (String) Context.getProperty( properties, "keepAlive" );

        // A missing setting means keep-alive. Otherwise only "true" or "yes" count, ignoring case.
        return keepAlive == null || keepAlive.equalsIgnoreCase( "true" ) || keepAlive.equalsIgnoreCase( "yes" );
    }

    public static boolean isKeepAlive( String connection, String httpVersion )
    {
        // HTTP/1.0 needs an explicit Keep-Alive, while other versions stay open unless told Close.
        // The version is compared exactly, and a null version throws.
        if( httpVersion.equals( HTTP_1_0 ) )
            return ( connection != null && connection.equalsIgnoreCase( KEEP_ALIVE ) );
        else
            return ( connection == null || !connection.equalsIgnoreCase( CLOSE ) );
    }


}
