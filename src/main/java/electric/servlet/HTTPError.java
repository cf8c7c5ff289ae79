/*
 * Maps HTTP status codes to their standard reason phrases for building response status lines. The
 * table is filled once by the static initializer. getStatusMessage then only reads it.
 */
package electric.servlet;

import java.util.Hashtable;

import javax.servlet.http.HttpServletResponse;

public final class HTTPError {

    /**
     * Keys are boxed Integer status codes and values are phrase strings.
     */
    private static final Hashtable reasonPhrases = new Hashtable();

    static {
        // Runs once when the class initializes, before any getStatusMessage call can read the
        // table.
        initReasonPhrases();
    }

    private static void addReasonPhrase(int status, String phrase) {
        // Lookup boxes the code the same way; Integer equality is by value, so separate instances
        // still match.
        reasonPhrases.put(new Integer(status), phrase);
    }

    /**
     * For example, 404 finds "Not Found". Codes never registered return null, such as
     * SC_TEMPORARY_REDIRECT or SC_EXPECTATION_FAILED, so callers must handle a null phrase.
     */
    public static String getStatusMessage(int num) {
        return (String)(reasonPhrases.get(new Integer(num)));
    }

    /**
     * Entries go in alphabetical order of constant name, but order does not matter. A repeated
     * code would simply overwrite the earlier phrase.
     */
    private static void initReasonPhrases() {

        addReasonPhrase(HttpServletResponse.SC_ACCEPTED, "Accepted");
        addReasonPhrase(HttpServletResponse.SC_BAD_GATEWAY, "Bad Gateway");
        addReasonPhrase(HttpServletResponse.SC_BAD_REQUEST, "Bad Request");
        addReasonPhrase(HttpServletResponse.SC_CONFLICT, "Conflict");
        addReasonPhrase(HttpServletResponse.SC_CONTINUE, "Continue");
        addReasonPhrase(HttpServletResponse.SC_CREATED, "Created");

        addReasonPhrase(HttpServletResponse.SC_FORBIDDEN, "Forbidden");
        addReasonPhrase(HttpServletResponse.SC_GATEWAY_TIMEOUT,
                "Gateway Time-out");
        addReasonPhrase(HttpServletResponse.SC_GONE, "Gone");
        addReasonPhrase(HttpServletResponse.SC_HTTP_VERSION_NOT_SUPPORTED,
                "HTTP Version not supported");
        addReasonPhrase(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                "Internal Server Error");

        addReasonPhrase(HttpServletResponse.SC_LENGTH_REQUIRED, "Length Required");

        addReasonPhrase(HttpServletResponse.SC_METHOD_NOT_ALLOWED,
                "Method Not Allowed");
        addReasonPhrase(HttpServletResponse.SC_MOVED_PERMANENTLY,
                "Moved Permanently");
        // SC_FOUND and SC_MOVED_TEMPORARILY are both 302 in the servlet API, so this one entry
        // serves both names.
        addReasonPhrase(HttpServletResponse.SC_FOUND, "Found");
        addReasonPhrase(HttpServletResponse.SC_MULTIPLE_CHOICES,
                "Multiple Choices");

        addReasonPhrase(HttpServletResponse.SC_NO_CONTENT, "No Content");

        addReasonPhrase(HttpServletResponse.SC_NON_AUTHORITATIVE_INFORMATION,
                "Non-Authoritative Information");
        addReasonPhrase(HttpServletResponse.SC_NOT_ACCEPTABLE, "Not Acceptable");

        addReasonPhrase(HttpServletResponse.SC_NOT_FOUND, "Not Found");
        addReasonPhrase(HttpServletResponse.SC_NOT_IMPLEMENTED, "Not Implemented");
        addReasonPhrase(HttpServletResponse.SC_NOT_MODIFIED, "Not Modified");
        addReasonPhrase(HttpServletResponse.SC_OK, "OK");
        addReasonPhrase(HttpServletResponse.SC_PARTIAL_CONTENT, "Partial Content");
        addReasonPhrase(HttpServletResponse.SC_PAYMENT_REQUIRED,
                "Payment Required");
        addReasonPhrase(HttpServletResponse.SC_PRECONDITION_FAILED,
                "Precondition Failed");
        addReasonPhrase(HttpServletResponse.SC_PROXY_AUTHENTICATION_REQUIRED,
                "Proxy Authentication Required");
        addReasonPhrase(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE,
                "Request Entity Too Large");
        addReasonPhrase(HttpServletResponse.SC_REQUEST_TIMEOUT, "Request Time-out");

        addReasonPhrase(HttpServletResponse.SC_REQUEST_URI_TOO_LONG,
                "Request-URI Too Large");
        addReasonPhrase(HttpServletResponse.SC_RESET_CONTENT, "Reset Content");

        addReasonPhrase(HttpServletResponse.SC_SEE_OTHER, "See Other");

        addReasonPhrase(HttpServletResponse.SC_SERVICE_UNAVAILABLE,
                "Service Unavailable");
        addReasonPhrase(HttpServletResponse.SC_SWITCHING_PROTOCOLS,
                "Switching Protocols");
        addReasonPhrase(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized");
        addReasonPhrase(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE,
                "Unsupported Media Type");

        addReasonPhrase(HttpServletResponse.SC_USE_PROXY, "Use Proxy");
    }
}
