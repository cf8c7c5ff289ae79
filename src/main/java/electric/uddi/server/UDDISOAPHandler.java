/*
 * Serves UDDI calls over SOAP. handle takes the first element of the request body, rejects names
 * missing from the allowed list, builds the matching command through Messages, lets it read itself
 * and then reads the authInfo token, and passes both to UDDIServer.invoke. The result, or an empty
 * DispositionReport, is wrapped in an envelope tagged with the caller's generic version and
 * namespace. Any failure becomes a Client fault whose detail holds the error's dispositionReport.
 * The IService methods only hold a context; the invoke variants all throw.
 */
package electric.uddi.server;

import electric.proxy.IReference;
import electric.service.IService;
import electric.soap.ISOAPHandler;
import electric.soap.SOAPException;
import electric.soap.SOAPMessage;
import electric.soap.util.SOAPEnvelopes;
import electric.uddi.Authorization;
import electric.uddi.DispositionReport;
import electric.uddi.ICommand;
import electric.uddi.IUDDIServer;
import electric.uddi.IUDDIServerHolder;
import electric.uddi.Messages;
import electric.uddi.UDDIException;
import electric.util.Context;
import electric.util.Value;
import electric.util.array.ArrayUtil;
import electric.wsdl.WSDL;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import java.lang.reflect.Method;

/**
 * A SOAP endpoint of a UDDI registry: it reads the UDDI call in the body, one of its methods, runs
 * it with the authInfo it carries and answers with the reply, or with a fault whose detail holds
 * the dispositionReport of the error. It is published as a service, so it is not called through
 * Java methods.
 */
public final class UDDISOAPHandler implements IService, ISOAPHandler, IUDDIServerHolder
{
  private UDDIServer server;
  /**
   * Names of the UDDI calls this endpoint accepts; any other call is answered with E_unsupported.
   */
  private String[]   methods;
  private Context    context = new Context();

  public UDDISOAPHandler( UDDIServer server, String[] methods )
  {
    this.server  = server;
    this.methods = methods;
  }

  public IUDDIServer getUDDIServer()
  {
    return server;
  }

  public SOAPMessage handle( SOAPMessage request, Context context )
  {
    Element call = request.getBody().getFirstElement();
    // A request without a generic attribute is treated as version 2.0, and that version is echoed
    // in the reply.
    String version = call.getAttributeValue( "generic" ) == null ? "2.0" : call.getAttributeValue( "generic" );

    try
    {
      if ( !ArrayUtil.contains( call.getName(), methods ) )
      {
        // 10050 is E_unsupported in the code table, and the call's name becomes the detail.
        throw new UDDIException( 10050, call.getName() );
      }

      IReader reader = new LiteralReader( call );
      ICommand command = (ICommand) Messages.newInstance( call.getName() );
      // The command consumes its own children first; authInfo is then read from the same reader.
      command.read( reader );
      String token = reader.readString( "authInfo" );
      // A missing authInfo becomes a null Authorization, so deciding whether the call needs one is
      // left to the server.
      Object result = server.invoke( command, token == null ? null : new Authorization( token ) );
      // A call that returns null is answered with an empty DispositionReport, meaning success.
      return newMessage( (ISerializable) (result == null ? new DispositionReport() : result), version );
    }
    catch ( Exception exception )
    {
      // Anything that is not already a UDDIException becomes a fatal error whose message is the
      // original exception's toString.
      UDDIException error = exception instanceof UDDIException ? (UDDIException) exception : new UDDIException( exception, version );
      LiteralWriter detail = new LiteralWriter( "detail" );

      try
      {
        // If writing the report fails, the fault is still sent, with only the wrapper element as
        // its detail.
        new DispositionReport( error ).write( detail );
      }
      catch ( Exception ignored )
      {
        // the fault goes without its report
      }

      // Every error, whatever its cause, is reported with the fault code "Client".
      return new SOAPMessage( new SOAPException( error.getMessage(), "Client", null, detail.getElement().toString() ) );
    }
  }

  /**
   * Returns a SOAP message with the reply in its body.
   */
  private SOAPMessage newMessage( ISerializable reply, String version ) throws Exception
  {
    IWriter writer = new LiteralWriter();
    reply.write( writer );
    // The reply echoes the generic version of the request.
    writer.writeAttribute( "generic", version );
    // Only "1.0" gets the version 1 namespace; every other version string gets the version 2
    // namespace.
    writer.writeNamespace( "", version.equals( "1.0" ) ? "urn:uddi-org:api" : "urn:uddi-org:api_v2" );

    // The operator attribute is added only when the server has one set.
    if ( server.getOperator() != null )
    {
      writer.writeAttribute( "operator", server.getOperator() );
    }

    // The reply element is placed inside the Body of a new literal envelope.
    Document document = SOAPEnvelopes.newLiteralEnvelope( null );
    document.getRoot().getElement( "Body" ).addElement( writer.getElement() );
    SOAPMessage message = new SOAPMessage();
    message.setDocument( document );
    return message;
  }

  //
  // IService

  public Context getContext()
  {
    return context;
  }

  public void setContext( Context context )
  {
    this.context = context;
  }

  public IReference getReference()
  {
    // No reference or WSDL is provided, so both methods return null.
    return null;
  }

  public WSDL getWSDL()
  {
    return null;
  }

  public Value invoke( Method method, Object[] args, Context context )
  {
    // Calls arrive only through handle, so every Java-style invoke throws.
    throw new UnsupportedOperationException( method.getName() );
  }

  public Value invoke( String methodName, Object[] args, Class[] argTypes, Context context )
  {
    throw new UnsupportedOperationException( methodName );
  }

  public Value invoke( String methodName, String[] args, Context context )
  {
    throw new UnsupportedOperationException( methodName );
  }
}
