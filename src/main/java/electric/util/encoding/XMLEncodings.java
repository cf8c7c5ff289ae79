/*
 * Keeps two maps between the encoding names of XML declarations and the names java.io reports,
 * with upper-cased keys so lookups ignore case. The static block fills them at class load by
 * asking an OutputStreamWriter for each suggested name's java.io name, and
 * addBidirectionalEncoding can add pairs later. getJavaEncoding looks up from the XML side, and
 * getXMLSystemEncoding from the java.io side for the default charset.
 */
package electric.util.encoding;

import electric.util.array.ArrayUtil;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Hashtable;

/**
 * Maps the encoding names used in XML declarations (UTF-8, ISO-8859-1) to the names of java.io
 * (UTF8, ISO8859_1) and back. A name without a mapping stands for itself.
 */
public final class XMLEncodings
{
    private static final Hashtable xmlToJava = new Hashtable();
    private static final Hashtable javaToXML = new Hashtable();

    static
    {
        initSuggestedEncodings( new String[]{ "UTF-8", "UTF-16", "ISO-8859-1", "US-ASCII" } );
    }

    /**
     * Maps each supported XML encoding name to its java.io name and back; returns the names this
     * machine does not support.
     */
    public static String[] initSuggestedEncodings( String[] encodings )
    {
        String[] unsupported = new String[ 0 ];

        for( int i = 0; i < encodings.length; i++ )
        {
            try
            {
                // The OutputStreamWriter constructor throws for a name this JVM cannot write, so
                // only supported names are mapped; getEncoding gives the java.io name, such as
                // UTF8 for UTF-8.
                addBidirectionalEncoding( encodings[ i ], new OutputStreamWriter( new ByteArrayOutputStream(), encodings[ i ] ).getEncoding() );
            }
            catch( Exception exception )
            {
                unsupported = (String[]) ArrayUtil.addElement( unsupported, encodings[ i ] );
            }
        }

        return unsupported;
    }

    public static void addBidirectionalEncoding( String xmlEncoding, String javaEncoding )
    {
        // Keys are upper-cased here and at lookup, so "utf-8" finds the "UTF-8" entry; a later
        // pair with the same key replaces the earlier one.
        xmlToJava.put( xmlEncoding.toUpperCase(), javaEncoding );
        javaToXML.put( javaEncoding.toUpperCase(), xmlEncoding );
    }

    public static String getJavaEncoding( String xmlEncoding )
    {
        String java = (String) xmlToJava.get( xmlEncoding.toUpperCase() );

        return java == null ? xmlEncoding : java;
    }

    /**
     * The XML name of this machine's default encoding.
     */
    public static String getXMLSystemEncoding()
    {
        Charset charset = Charset.defaultCharset();
        // The default charset is turned into its java.io name the same way the seeding did, so it
        // can match the keys of javaToXML.
        String xml = (String) javaToXML.get( new OutputStreamWriter( new ByteArrayOutputStream(), charset ).getEncoding().toUpperCase() );

        // A default charset without a mapping is reported by its canonical charset name.
        return xml == null ? charset.name() : xml;
    }
}
