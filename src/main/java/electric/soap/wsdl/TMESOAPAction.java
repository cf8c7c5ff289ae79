/*
 * Builds the default soapAction by splicing the operation name onto its namespace; SOAPOperation
 * asks it through ISOAPAction with the resolved namespace.
 */
package electric.soap.wsdl;

import electric.soap.ISOAPAction;
import electric.util.string.Strings;

/**
 * The default soapAction: the operation name spliced onto its namespace, e.g. "urn:calc/add".
 */
public final class TMESOAPAction implements ISOAPAction
{
    public String getSOAPAction( String namespace, String name )
    {
        return Strings.splice( namespace, name );
    }
}
