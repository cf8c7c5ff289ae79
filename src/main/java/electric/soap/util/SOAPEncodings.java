package electric.soap.util;

import electric.soap.SOAPMessage;
import electric.util.encoding.XMLEncodings;

/**
 * The class allow you to set the encoding used for serialization
 */
public class SOAPEncodings
{
    /**
     * Both settings are static, so they affect every message in the JVM.
     */
    private static String xmlEncoding = null;
    private static boolean useSystemDefaultEncoding = false;

    /**
     * Set the default encoding to use for serialization
     * @param encoding just set the value of encoding to null if you do not want to set
     * a default encoding
     */
    public static void setDefaultEncoding( String encoding )
    {
        xmlEncoding = encoding;
    }

    /**
     * Get the default encoding
     */
    public static String getDefaultEncoding()
    {
        return xmlEncoding;
    }

    /**
     * Set to true if you want to use the system default encoding
     * @param b default is false
     */
    public static void setUseSystemDefaultEncoding(boolean b)
    {
        useSystemDefaultEncoding = b;
    }

    /**
     * check if you use the system default encoding
     */
    public static boolean getUseSystemDefaultEncoding()
    {
        return useSystemDefaultEncoding;
    }

    /**
     * Apply the configured encoding, if any, to the message's document
     */
    public static void setEncoding( SOAPMessage message)
    {
        // The system encoding is stored in xmlEncoding on first use. After that,
        // getDefaultEncoding returns it, and turning useSystemDefaultEncoding off later does not
        // clear it.
        if (xmlEncoding == null && useSystemDefaultEncoding)
            xmlEncoding = XMLEncodings.getXMLSystemEncoding();
        // With no encoding configured, the document keeps its own encoding.
        if(xmlEncoding == null)
            return;

        message.getDocument().setEncoding(xmlEncoding);
    }
}
