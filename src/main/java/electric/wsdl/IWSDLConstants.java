package electric.wsdl;

/**
 * Marker for classes that use the WSDL constants; the constant values are inlined by the callers.
 */
public interface IWSDLConstants
 {
 }
