/*
 * Collects the strings, numbers and byte sequences that HTTP parsing and generation code shares:
 * header names, methods, versions, content types, status codes and prebuilt byte arrays for
 * writing to the wire. Classes such as HTTPUtil implement the interface so they can use these
 * names without qualifying them. Most entries are compile-time constants that get copied into the
 * classes using them. SERVER_TYPE and the byte arrays are instead computed when the interface is
 * initialized.
 */
package electric.util.http;

import electric.util.encoding.StringEncodings;
import electric.util.product.Product;

/**
 * constants used by http parsers/ generators
 */

public interface IHTTPConstants
{
    /**
     * getTCPXURL maps these two to tcp and ssl; any other protocol makes it throw.
     */
    public static final String HTTP_PROTOCOL = "http";
    public static final String HTTPS_PROTOCOL = "https";
    /**
     * The equals sign is included, so the text right after a match of this marker is the charset
     * value itself.
     */
    public static final String CHARSET = "charset=";

    public static final String CONTENT_LENGTH = "Content-Length";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_LOCATION = "Content-Location";
    public static final String CONTENT_ID = "Content-ID";
    public static final String CHUNKED = "chunked";

    // multi-part boundary
    public static final String BOUNDARY = "boundary";
    /**
     * Name of the multipart/related parameter that identifies the root part.
     */
    public static final String START = "start";

    public static final String EXPECT_HEADER = "Expect";
    public static final String ACCEPT_LANGUAGE = "Accept-Language";

    /**
     * isKeepAlive compares this value and CLOSE against the Connection header ignoring case, so
     * their capitalisation doesn't matter there.
     */
    public static final String KEEP_ALIVE = "Keep-Alive";
    public static final String HOST = "Host";

    public static final String RANGE = "Range";

    public static final String CONNECTION = "Connection";
    public static final String CLOSE = "Close";

    public static final String SERVER = "Server";

    /**
     * For HTTP/1.0 a connection is kept only when Connection says Keep-Alive; for any other
     * version it is kept unless Connection says Close. The version check uses equals, so case
     * counts.
     */
    public static final String HTTP_1_0 = "HTTP/1.0";
    public static final String HTTP_1_1 = "HTTP/1.1";

    public static final String COOKIE_LISTENER = "cookieListener";
    public static final String SET_COOKIE_0 = "Set-Cookie";
    public static final String SET_COOKIE_1 = "Set-Cookie2";

    public static final String COOKIE = "Cookie";

    public static final String SERVER_PREFIX = "TME-GLUE";
    /**
     * Built from the product configuration, so this is not a compile-time constant; it is computed
     * when the interface is initialized, and reading it is what triggers that initialization.
     */
    public static final String SERVER_TYPE = SERVER_PREFIX + "/" + Product.getProductConfig().getProductInfo().getVersion();
    public static final String USER_AGENT = "User-Agent";

    public static final String POST = "POST";
    public static final String GET = "GET";

    public static final String DATE = "Date";

    /**
     * conventional https port
     */

    public static final int DEFAULT_HTTPS_PORT = 443;

    public static final String GLUE_SESSION = "TME-GLUE-Session";

    public static final String AUTHORIZATION = "Authorization";
    public static final String PROXY_AUTHORIZATION = "Proxy-Authorization";
    public static final String BASIC = "Basic";
    public static final String DIGEST = "Digest";
    public static final String WWW_AUTHENTICATE = "WWW-Authenticate";

    public static final String CONNECT = "CONNECT";
    public static final String OK = "OK";

    public static final String LAST_MODIFIED = "Last-Modified";
    public static final String ACCEPT_RANGES = "Accept-Ranges";
    public static final String IF_MODIFIED_SINCE = "If-Modified-Since";

    public static final String TEXT_PLAIN = "text/plain";

    public static final String APPLICATION_BINARY = "application/binary";

    // Multi-part related for Mime type
    public static final String MULTIPART_CONTENT_TYPE = "Multipart/Related";

    public static final String TEXT_XML = "text/xml";
    public static final String TEXT_HTML = "text/html";
    /**
     * Joined with TEXT_XML at compile time, giving text/xml; charset=UTF-8.
     */
    public static final String TEXT_XML_UTF_8 = TEXT_XML + "; charset=UTF-8";

    public static final String FORM_URLENCODED = "application/x-www-form-urlencoded";
    public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

    // default for non multi part.
    public static final String DEFAULT_CONTENT_TYPE = "text/plain";

    // default for multi-part
    public static final String DEFAULT_MIME_TYPE = TEXT_PLAIN;

    // transfer encodings
    public static final String TRANSFER_ENCODING = "Transfer-Encoding";
    public static final String MIME_BOUNDARY = "MIME_boundary";
    public static final String MIME_VERSION = "MIME-Version";

    /**
     * Value of the Expect header by which a client asks for a 100 Continue before sending its
     * body; CONTINUATION_STATUS is the matching reply.
     */
    public static final String CONTINUE_EXPECTATION = "100-continue";
    /**
     * Holds the same header name as EXPECT_HEADER.
     */
    public static final String EXPECT = "Expect";

    public static final String ASCII = "ASCII";

    // http protocol encoding -- its not utf-8 and its not width 16!!!
    public static final String DEFAULT_HTTP_CHARSET = "ISO-8859-1";

    public static final String MD5_HASH = "MD5";

    /**
     * A complete interim response: the status line followed by the blank line that ends the
     * headers. These arrays are single shared instances, so writing into one changes the bytes
     * every sender emits.
     */
    public static final byte[] CONTINUATION_STATUS = StringEncodings.toProtocolEncoding( "HTTP/1.1 100 Continue\r\n\r\n" );
    public static final byte[] SEPARATOR = StringEncodings.toProtocolEncoding( ": " );
    public static final byte[] SLASH = StringEncodings.toProtocolEncoding( "/" );

    /**
     * CRLF ends each header line, and a second one right after ends the header block.
     */
    public static final byte[] EOL = StringEncodings.toProtocolEncoding( "\r\n" );

    public static final int DEFAULT_PROXY_PORT = 8000;
    /**
     * Standard status codes: 407 asks for proxy credentials and 401 for server credentials, while
     * 100 pairs with CONTINUATION_STATUS.
     */
    public static final int SC_PROXY_AUTHENTICATION_REQUIRED = 407;
    public static final int SC_OK = 200;
    public static final int SC_UNAUTHORIZED = 401;

    public static final int SC_CONTINUE = 100;
}
