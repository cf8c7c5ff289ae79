/*
 * Checked exception for canonicalization failures, carrying a message and the underlying cause.
 */
package electric.xml.canonical;

public class CanonicalizationException extends Exception
{
  public CanonicalizationException( String message, Exception exception )
  {
    super( message, exception );
  }
}
