package electric.server.jms;

/**
 * Names of the JMS transport: message properties and the default connection factory.
 */
public interface IJMSConstants
{
	/**
	 * the property holding the endpoint of the service a SOAP request is for
	 */
	String SERVICE_URN = "serviceURN";

	/**
	 * the property holding the url of the WSDL a request asks for
	 */
	String WSDL_REQUEST = "wsdlRequest";

	/**
	 * the property of a WSDL reply that tells why it carries no WSDL
	 */
	String WSDL_NOT_FOUND = "wsdlNotFound";

	/**
	 * the connection factory of a path that names none
	 */
	String QUEUE_CONNECTION_FACTORY = "QueueConnectionFactory";
}
