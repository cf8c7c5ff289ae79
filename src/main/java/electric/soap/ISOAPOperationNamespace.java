package electric.soap;

/**
 * Strategy for the namespace of the request and response elements of a generated SOAP operation.
 */
public interface ISOAPOperationNamespace
{
	/**
	 * @param targetNamespace the target namespace of the binding
	 * @param name the name of the operation
	 * @return the namespace of the operation
	 */
	public String getSOAPOperationNamespace( String targetNamespace, String name );
}
