/*
 * Element names of a web.xml descriptor. WebInf implements this interface to use them unqualified
 * when it looks up the children of web-app and of each section.
 */
package electric.servlet.webinf;

/**
 * The element names of a web.xml deployment descriptor.
 */
public interface IWebInfConstants
{
	String CONTEXT_PARAM = "context-param";
	/**
	 * PARAM_NAME and PARAM_VALUE serve both context-param and init-param entries.
	 */
	String PARAM_NAME = "param-name";
	String PARAM_VALUE = "param-value";
	String INIT_PARAM = "init-param";
	String SERVLET = "servlet";
	String SERVLET_NAME = "servlet-name";
	String SERVLET_CLASS = "servlet-class";
	String LOAD_ON_STARTUP = "load-on-startup";
	String SERVLET_MAPPING = "servlet-mapping";
	String URL_PATTERN = "url-pattern";
	String FILTER = "filter";
	String FILTER_NAME = "filter-name";
	String FILTER_CLASS = "filter-class";
	/**
	 * A filter-mapping reuses SERVLET_NAME and URL_PATTERN for its target.
	 */
	String FILTER_MAPPING = "filter-mapping";
	String LISTENER = "listener";
	String LISTENER_CLASS = "listener-class";
	String WELCOME_FILE_LIST = "welcome-file-list";
	String WELCOME_FILE = "welcome-file";
	String MIME_MAPPING = "mime-mapping";
	String EXTENSION = "extension";
	String MIME_TYPE = "mime-type";
}
