/*
 * Checked exception with a message; NodeReader.parse adds the error location to it.
 */
package electric.xml;

public final class ParseException extends Exception
{       
    public ParseException( String detailMessage )
    {
        super( detailMessage );
    }
}
