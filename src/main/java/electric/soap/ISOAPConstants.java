package electric.soap;

/**
 * Marker for classes that use the SOAP constants; the constant values are inlined by the callers.
 */
public interface ISOAPConstants
{
}
