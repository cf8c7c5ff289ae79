/*
 * Reports the outcome of a call as a dispositionReport with one result holding an errno, an
 * errCode and a message. These are copied from a UDDIException, or left at E_success with errno 0.
 * A static server set through setUDDIServer supplies the operator attribute for every report
 * written, and read parses the result back.
 */
package electric.uddi;

import electric.uddi.server.UDDIServer;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The outcome of a call that returns no data: E_success, or the error of a fault.
 */
public final class DispositionReport implements ISerializable, IUDDIConstants
{
  /**
   * The registry whose operator the reports name; the last one constructed.
   */
  private static UDDIServer server;

  private int    errno;
  private String errCode = "E_success";
  private String message = "";

  public DispositionReport()
  {}

  public DispositionReport( UDDIException exception )
  {
    errno   = exception.getErrno();
    errCode = exception.getErrorCode();
    message = exception.getMessage();
  }

  public static void setUDDIServer( UDDIServer server )
  {
    DispositionReport.server = server;
  }

  public int getErrno()
  {
    return errno;
  }

  public String getErrorCode()
  {
    return errCode;
  }

  public String getMessage()
  {
    return message;
  }

  public void write( IWriter writer ) throws IOException
  {
    IWriter report = writer.writeElement( "dispositionReport" );

    // The operator attribute is left out when no server has been set or the server has no
    // operator.
    if ( server != null && server.getOperator() != null )
    {
      report.writeAttribute( "operator", server.getOperator() );
    }

    IWriter result = report.writeElement( "result" );
    result.writeAttribute( "errno", String.valueOf( errno ) );
    IWriter errInfo = result.writeElement( "errInfo" );
    errInfo.writeAttribute( "errCode", errCode );
    errInfo.writeString( message );
  }

  public void read( IReader reader ) throws IOException
  {
    IReader result = reader.getReader( "result" );
    // A missing or non-numeric errno throws NumberFormatException. The message is read as the text
    // of the errInfo child.
    errno   = Integer.parseInt( result.readAttributeValue( "errno" ) );
    errCode = result.getReader( "errInfo" ).readAttributeValue( "errCode" );
    message = result.readString( "errInfo" );
  }
}
