package electric.soap;

/**
 * Strategy for the soapAction of an operation in a generated SOAP binding.
 */
public interface ISOAPAction
{
	/**
	 * @param namespace the namespace of the operation
	 * @param name the name of the operation
	 * @return the soapAction value
	 */
	public String getSOAPAction( String namespace, String name );
}
