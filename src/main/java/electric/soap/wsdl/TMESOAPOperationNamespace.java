/*
 * Gives every operation the binding's target namespace, whatever the method name; SOAPOperation
 * resolves it through ISOAPOperationNamespace.
 */
package electric.soap.wsdl;

import electric.soap.ISOAPOperationNamespace;

/**
 * The default operation namespace: the target namespace of the binding.
 */
public final class TMESOAPOperationNamespace implements ISOAPOperationNamespace
{
    public String getSOAPOperationNamespace( String targetNamespace, String name )
    {
        return targetNamespace;
    }
}
