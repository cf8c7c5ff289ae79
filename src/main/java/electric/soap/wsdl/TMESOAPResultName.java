/*
 * Names the result Result for every method, whatever the method's name.
 */
package electric.soap.wsdl;

import electric.soap.ISOAPResultName;

/**
 * The default result name: "Result" for every method.
 */
public final class TMESOAPResultName implements ISOAPResultName
{
    public String getSOAPResultName( String name )
    {
        return "Result";
    }
}
