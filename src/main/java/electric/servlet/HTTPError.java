package electric.servlet;

import java.util.Hashtable;

import javax.servlet.http.HttpServletResponse;

/**
 * Maps an HTTP status code to its reason phrase.
 */
public final class HTTPError {

    /**
     * Filled once by the static initializer and afterwards only read.
     */
    private static final Hashtable exceptions = new Hashtable();

    static {
        initExceptions();
    }

    private static void addException(int num, String desc) {
        // The code is boxed because Hashtable keys must be objects. Adding the same code twice
        // keeps the later phrase.
        exceptions.put(new Integer(num), desc);
    }

    public static String getStatusMessage(int num) {
        // Returns null for any code not added below, for example 418.
        return (String)(exceptions.get(new Integer(num)));
    }

    /**
     * Codes missing from this list, such as 307 or 416, have no phrase, and getStatusMessage
     * returns null for them.
     */
    private static void initExceptions() {

        addException(HttpServletResponse.SC_ACCEPTED, "Accepted");
        addException(HttpServletResponse.SC_BAD_GATEWAY, "Bad Gateway");
        addException(HttpServletResponse.SC_BAD_REQUEST, "Bad Request");
        addException(HttpServletResponse.SC_CONFLICT, "Conflict");
        addException(HttpServletResponse.SC_CONTINUE, "Continue");
        addException(HttpServletResponse.SC_CREATED, "Created");

        addException(HttpServletResponse.SC_FORBIDDEN, "Forbidden");
        addException(HttpServletResponse.SC_GATEWAY_TIMEOUT,
                "Gateway Time-out");
        addException(HttpServletResponse.SC_GONE, "Gone");
        addException(HttpServletResponse.SC_HTTP_VERSION_NOT_SUPPORTED,
                "HTTP Version not supported");
        addException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                "Internal Server Error");

        addException(HttpServletResponse.SC_LENGTH_REQUIRED, "Length Required");

        addException(HttpServletResponse.SC_METHOD_NOT_ALLOWED,
                "Method Not Allowed");
        addException(HttpServletResponse.SC_MOVED_PERMANENTLY,
                "Moved Permanently");
        // SC_MOVED_TEMPORARILY has the same value, 302, so only one phrase can exist for it, and
        // here it is "Found".
        addException(HttpServletResponse.SC_FOUND, "Found");
        addException(HttpServletResponse.SC_MULTIPLE_CHOICES,
                "Multiple Choices");

        addException(HttpServletResponse.SC_NO_CONTENT, "No Content");

        addException(HttpServletResponse.SC_NON_AUTHORITATIVE_INFORMATION,
                "Non-Authoritative Information");
        addException(HttpServletResponse.SC_NOT_ACCEPTABLE, "Not Acceptable");

        addException(HttpServletResponse.SC_NOT_FOUND, "Not Found");
        addException(HttpServletResponse.SC_NOT_IMPLEMENTED, "Not Implemented");
        addException(HttpServletResponse.SC_NOT_MODIFIED, "Not Modified");
        addException(HttpServletResponse.SC_OK, "OK");
        addException(HttpServletResponse.SC_PARTIAL_CONTENT, "Partial Content");
        addException(HttpServletResponse.SC_PAYMENT_REQUIRED,
                "Payment Required");
        addException(HttpServletResponse.SC_PRECONDITION_FAILED,
                "Precondition Failed");
        addException(HttpServletResponse.SC_PROXY_AUTHENTICATION_REQUIRED,
                "Proxy Authentication Required");
        addException(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE,
                "Request Entity Too Large");
        addException(HttpServletResponse.SC_REQUEST_TIMEOUT, "Request Time-out");

        addException(HttpServletResponse.SC_REQUEST_URI_TOO_LONG,
                "Request-URI Too Large");
        addException(HttpServletResponse.SC_RESET_CONTENT, "Reset Content");

        addException(HttpServletResponse.SC_SEE_OTHER, "See Other");

        addException(HttpServletResponse.SC_SERVICE_UNAVAILABLE,
                "Service Unavailable");
        addException(HttpServletResponse.SC_SWITCHING_PROTOCOLS,
                "Switching Protocols");
        addException(HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized");
        addException(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE,
                "Unsupported Media Type");

        addException(HttpServletResponse.SC_USE_PROXY, "Use Proxy");
    }
}
