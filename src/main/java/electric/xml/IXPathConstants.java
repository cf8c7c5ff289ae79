package electric.xml;

/**
 * Constants of the XPath engine; the users inline their values.
 */
public interface IXPathConstants
{
}
