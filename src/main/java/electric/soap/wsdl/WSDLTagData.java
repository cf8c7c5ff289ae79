/*
 * Computes, once per WSDL, a 64-bit hash over the request, response, return and parameter names of
 * every SOAP binding operation, in binding, operation and parameter order. Non-SOAP bindings add
 * nothing. getTagData caches the result in a static table keyed by the WSDL, so operations changed
 * after the first call are not reflected in the hash.
 */
package electric.soap.wsdl;

import electric.wsdl.WSDL;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The tags that tag substitution replaces for the SOAP operations of a WSDL: the request and
 * response names and the parameter names, in order. Client and server compare their hash codes.
 */
public final class WSDLTagData
{
    /**
     * Shared by all threads and only touched inside the synchronized getTagData; entries are never
     * removed.
     */
    private static Hashtable cache = new Hashtable();

    private long hashCode;

    private WSDLTagData( WSDL wsdl )
    {
        for ( Enumeration en = wsdl.getBindings(); en.hasMoreElements(); )
        {
            Object binding = en.nextElement();
            if ( !(binding instanceof SOAPBinding) )
                continue;

            SOAPOperation[] operations = ((SOAPBinding) binding).getSOAPOperations();
            for ( int i = 0; i < operations.length; i++ )
            {
                ISOAPWriter writer = operations[i].getWriter();
                // Every writer must be set, or this throws a NullPointerException.
                add( writer.getRequestName() );
                add( writer.getResponseName() );
                // An operation without a return value adds nothing for it.
                if ( operations[i].getReturnValue() != null )
                    add( operations[i].getReturnValue().getName() );
                for ( int j = 0; j < operations[i].parameters.length; j++ )
                    add( operations[i].parameters[j].getName() );
            }
        }
    }

    private void add( String tag )
    {
        // The semicolon keeps boundaries, so names a, bc and ab, c hash differently. Each char
        // folds in as hash = 31 * hash + char; from 0, a; gives 97, then 31 * 97 + 59 = 3066.
        // Overflow wraps silently.
        String value = tag + ";";
        for ( int i = 0; i < value.length(); i++ )
            hashCode = 31 * hashCode + value.charAt( i );
    }

    public static synchronized WSDLTagData getTagData( WSDL wsdl )
    {
        // Keyed on the WSDL object's equals and hashCode.
        WSDLTagData data = (WSDLTagData) cache.get( wsdl );
        if ( data == null )
            cache.put( wsdl, data = new WSDLTagData( wsdl ) );

        return data;
    }

    public long getHashCode()
    {
        return hashCode;
    }
}
