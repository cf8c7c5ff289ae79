package electric.soap;

/**
 * Strategy for the name of the result part of a generated SOAP operation.
 */
public interface ISOAPResultName
{
	/**
	 * @param name the name of the method
	 * @return the name of its result
	 */
	public String getSOAPResultName( String name );
}
