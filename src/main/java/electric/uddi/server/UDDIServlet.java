/*
 * Answers HTTP GET requests for one UDDI entity, looked up by key through the UDDIServer given at
 * construction, with its XML detail document. service asks getWriter for a writer; getWriter picks
 * the first key parameter present and hands it to the matching write method, which reads the
 * entity and serializes it under a detail root element. A null writer, from no key or an unknown
 * key, becomes a 404 response.
 */
package electric.uddi.server;

import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.servlet.util.HTTPServletUtil;
import electric.uddi.Binding;
import electric.uddi.Business;
import electric.uddi.IUDDIConstants;
import electric.uddi.Service;
import electric.uddi.TModel;
import electric.util.http.IHTTPConstants;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

final class UDDIServlet implements IUDDIConstants, IServletHandler, IHTTPConstants
{
  private UDDIServer server;

  UDDIServlet( UDDIServer server )
  {
    this.server = server;
  }

  public void init( ServletServer serve )
  {
  }

  /**
   * Synchronized on this handler, so GET requests through it are served one at a time.
   */
  public synchronized boolean service( ServletServer server,
    HttpServletRequest request, HttpServletResponse response )
    throws ServletException, IOException
  {
    // Returning false leaves non-GET requests for other handlers; true marks the request as
    // answered, even when the answer is a 404.
    if ( request.getMethod().equalsIgnoreCase( "GET" ) == false )
    {
      return false;
    }

    IWriter writer = getWriter( request );

    // Set before branching so both the 404 and the 200 responses carry this header.
    response.setHeader( "Server", SERVER_TYPE );

    if ( writer == null )
    {
      response.sendError( HttpServletResponse.SC_NOT_FOUND );
    }
    else
    {
      response.setStatus( HttpServletResponse.SC_OK );
      response.setContentType( "text/xml" );

      // Added to the detail root only after the entity has been written into it, just before the
      // element is serialized to UTF-8 bytes.
      writer.writeAttribute( "generic", "2.0" );
      writer.writeNamespace( "", "urn:uddi-org:api_v2" );

      HTTPServletUtil.writeContent( request, response, writer.getElement().toString().getBytes( "UTF-8" ) );
    }

    return true;
  }

  private IWriter getWriter( HttpServletRequest request )
    throws IOException
  {
    IWriter writer = null;
    String key;

    // Parameters are tried in a fixed order and the first present wins: businessKey=a&tModelKey=b
    // returns only business a.
    if ( ( key = request.getParameter( "businessKey" ) ) != null )
    {
      writer = writeBusiness( key );
    }
    else if ( ( key = request.getParameter( "serviceKey" ) ) != null )
    {
      writer = writeService( key );
    }
    else if ( ( key = request.getParameter( "bindingKey" ) ) != null )
    {
      writer = writeBinding( key );
    }
    else if ( ( key = request.getParameter( "tModelKey" ) ) != null )
    {
      writer = writeTModel( key );
    }

    return writer;
  }

  private IWriter writeBusiness( String bizKey )
    throws IOException
  {
    Business business = server.readBusiness( bizKey );
    if ( business == null )
    {
      // An unknown key yields null rather than an empty detail, so service sends 404.
      return null;
    }

    LiteralWriter writer = new LiteralWriter( "businessDetail" );
    business.write( writer, true, false );

    return writer;
  }

  private IWriter writeService( String serviceKey )
    throws IOException
  {
    Service service = server.readService( serviceKey );
    if ( service == null )
    {
      return null;
    }

    LiteralWriter writer = new LiteralWriter( "serviceDetail" );
    service.write( writer, true );

    return writer;
  }

  private IWriter writeBinding( String bindingKey )
    throws IOException
  {
    Binding binding = server.readBinding( bindingKey );
    if ( binding == null )
    {
      return null;
    }

    LiteralWriter writer = new LiteralWriter( "bindingDetail" );
    binding.write( writer );

    return writer;
  }

  private IWriter writeTModel( String tModelKey )
    throws IOException
  {
    TModel tModel = server.readTModel( tModelKey );
    if ( tModel == null )
    {
      return null;
    }

    LiteralWriter writer = new LiteralWriter( "tModelDetail" );
    tModel.write( writer );

    return writer;
  }
}
