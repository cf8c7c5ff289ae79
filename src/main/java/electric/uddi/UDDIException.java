/*
 * Reports a UDDI error as an IOException that carries a numeric errno and a textual errCode, both
 * taken from a fixed table of pairs. It can be built from a bare message (a fatal error), from a
 * number with an optional detail, or from a SOAP fault, whose dispositionReport, when present,
 * supplies the number and code. getErrno and getErrorCode expose the pair.
 */
package electric.uddi;

import electric.xml.Element;
import electric.xml.io.literal.LiteralReader;

import java.io.IOException;

/**
 * A UDDI error: its number (errno) and code (errCode), as a dispositionReport carries them. Errors
 * that are not UDDI errors are E_fatalError.
 */
public class UDDIException extends IOException
{
  /**
   * Pairs are stored flat, number text first, then the code name: even indices hold numbers and
   * odd indices hold codes.
   */
  private static final String[] CODES = { "0", "E_success", "10020", "E_nameTooLong", "10050", "E_unsupported",
    "10110", "E_authTokenExpired", "10120", "E_authTokenRequired", "10140", "E_userMismatch", "10150",
    "E_unknownUser", "10160", "E_accountLimitExceeded", "10210", "E_invalidKeyPassed", "10500", "E_fatalError",
    "30000", "E_assertionNotFound" };

  /**
   * These defaults are what every constructor that takes only a message reports.
   */
  private int    errno   = 10500;
  private String errCode = "E_fatalError";

  public UDDIException( String message )
  {
    super( message );
  }

  /**
   * @param version the UDDI version of the call that failed
   */
  public UDDIException( String message, String version )
  {
    this( message );
  }

  public UDDIException( Throwable throwable, String version )
  {
    this( throwable.toString() );
    // Keeps the original throwable as the cause, while the message is its toString.
    initCause( throwable );
  }

  /**
   * The error a SOAP fault reports in the dispositionReport of its detail; without one, a fatal
   * error with the fault string.
   */
  public UDDIException( Element fault, String version )
  {
    // getReport builds the report first, and the private constructor then copies its message,
    // number and code.
    this( getReport( fault ) );
  }

  public UDDIException( int errno )
  {
    this( errno, null );
  }

  /**
   * @param detail what the error is about, such as the key that was not found, or null
   */
  public UDDIException( int errno, String detail )
  {
    // For example, errno 10210 with detail "k1" gives the message "E_invalidKeyPassed: k1"; with a
    // null detail the message is just the code name.
    this( getCode( errno ) + (detail == null ? "" : ": " + detail) );
    this.errno = errno;
    // An errno not in the table keeps its own number but gets the code E_fatalError, so 99 yields
    // errno 99 with errCode E_fatalError.
    this.errCode = getCode( errno );
  }

  private UDDIException( DispositionReport report )
  {
    this( report.getMessage() );
    errno = report.getErrno();
    errCode = report.getErrorCode();
  }

  private static String getCode( int errno )
  {
    // A linear scan over the even indices, which compares the number's decimal text with each
    // stored number.
    for ( int i = 0; i < CODES.length; i += 2 )
    {
      if ( CODES[i].equals( String.valueOf( errno ) ) )
      {
        return CODES[i + 1];
      }
    }

    return "E_fatalError";
  }

  private static DispositionReport getReport( Element fault )
  {
    // The report is seeded from a fatal error carrying the fault string, so that error stands when
    // the detail or its dispositionReport is missing, or when reading it fails.
    DispositionReport report = new DispositionReport( new UDDIException( fault.getString( "faultstring" ) ) );
    Element detail = fault.getElement( "detail" );

    try
    {
      if ( detail != null && detail.getElement( "dispositionReport" ) != null )
      {
        // Reading the dispositionReport into the seeded report takes the number, code and message
        // from the fault's detail.
        report.read( new LiteralReader( detail.getElement( "dispositionReport" ) ) );
      }
    }
    catch ( IOException exception )
    {
      // the fault string stands
    }

    return report;
  }

  public int getErrno()
  {
    return errno;
  }

  public String getErrorCode()
  {
    return errCode;
  }
}
