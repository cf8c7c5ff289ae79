/*
 * Server end of the handler chain, dispatching a SOAP request to a Java service. handle wraps
 * invoke so that any Throwable becomes a fault message, then gives the response to an Async found
 * in the context. invoke checks the WSDL, the optimizations and the headers, and picks the
 * operation by the name of the body's first element. It reads one argument per parameter, calls
 * the service, and writes the return value and then the out parameters into a new message. The
 * response's optimizations are chosen from the request's. getOperation searches the operations of
 * the WSDL's SOAP bindings.
 */
package electric.soap.java.handler;

import electric.service.IService;
import electric.soap.ISOAPHandler;
import electric.soap.SOAPException;
import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.soap.rpc.Parameter;
import electric.soap.rpc.Return;
import electric.soap.util.SOAPAttachments;
import electric.soap.util.SOAPHeaders;
import electric.soap.wsdl.ISOAPWriter;
import electric.soap.wsdl.SOAPBinding;
import electric.soap.wsdl.SOAPOperation;
import electric.util.Context;
import electric.util.Value;
import electric.util.array.ArrayUtil;
import electric.util.async.Async;
import electric.util.reflect.IOperation;
import electric.wsdl.WSDL;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * The end of the server-side handler chain: reads the call from a SOAP request, invokes the
 * service and writes the result, the out parameters or the fault into the response. When the
 * context holds an "async" Async, the response is also handed to it.
 */
public final class SOAPToJava implements ISOAPHandler
{
	/**
	 * Supplies the WSDL that describes the operations and receives the actual call.
	 */
	private IService service;

	public SOAPToJava( IService service )
	{
		this.service = service;
	}

	public String toString()
	{
		return "SOAPToJava( " + service + " )";
	}

	public SOAPMessage handle( SOAPMessage request, Context context )
	{
		SOAPMessage response;
		try
		{
			response = invoke( request, context );
		}
		catch ( Throwable throwable )
		{
			// Any Throwable, Errors included, becomes a fault response instead of propagating, so
			// the caller always gets a message back.
			response = new SOAPMessage( throwable );
		}

		// The response, fault or not, is also handed to an Async stored under "async", the key
		// JavaToSOAP sets on its call context.
		Async async = (Async)context.getProperty( "async" );
		if ( async != null )
		{
			try
			{
				async.setResponse( response );
			}
			catch ( IOException ex )
			{
				// If handing the response to the Async fails, a fault built from that IOException
				// is returned instead of the response.
				return new SOAPMessage( ex );
			}
		}

		return response;
	}

	private SOAPMessage invoke( SOAPMessage request, Context context )
		throws Throwable
	{
		WSDL wsdl = service.getWSDL();
		// Without a WSDL no operation can be matched, so the call fails before anything is read.
		if ( wsdl == null )
			throw new SOAPException( "no WSDL for " + service );

		SOAPOptimizations.checkOptimizations( request.getOptimizations(), wsdl );
		SOAPHeaders.checkHeaders( request, context );
		// The operation is chosen by the name of the first element in the body.
		SOAPOperation operation = getOperation( wsdl, request.getBody().getFirstElement().getName() );
		ISOAPWriter writer = operation.getWriter();

		// read the arguments
		IReader reader = writer.getReader( request );
		// Attachments are registered with the reader before any parameter is read from it.
		SOAPAttachments.registerAttachments( request, reader );
		Parameter[] parameters = operation.parameters;
		Object[] args = new Object[ parameters.length ];
		for ( int i = 0; i < args.length; i++ )
			args[ i ] = parameters[ i ].readRequest( reader ).getObject();

		// For an asynchronous operation, the context's Async is appended as an extra last
		// argument, making callArgs one longer than args. args itself is kept for writing the out
		// parameters.
		Object[] callArgs = operation.isAsync() ? (Object[])ArrayUtil.addElement( args, context.getProperty( "async" ) ) : args;
		Value result = service.invoke( operation.getName(), callArgs, operation.getArgClasses(), context );

		// write the result, then the out parameters
		SOAPMessage response = new SOAPMessage();
		// The response's optimizations are selected from those the request used.
		writer.setDocument( response, writer.selectOptimizations( request.getOptimizations() ) );
		IWriter out = writer.getResponseWriter( response );
		Return returnValue = operation.getReturnValue();
		// A null Return means the operation has no return value, and nothing is written for it.
		if ( returnValue != null )
			returnValue.writeResponse( out, result.getObject() );

		// Out parameters are written after the return value in parameter order, taking their
		// values from args[ i ] after the call. JavaToSOAP.readResponse reads them back in the
		// same order.
		for ( int i = 0; i < parameters.length; i++ )
			if ( parameters[ i ].isOutput() )
				parameters[ i ].writeResponse( out, args[ i ] );

		SOAPAttachments.addResponseAttachments( response, parameters, returnValue, args, result );
		return response;
	}

	/**
	 * Returns the SOAP operation whose request element has the name.
	 */
	private SOAPOperation getOperation( WSDL wsdl, String name )
		throws SOAPException
	{
		IOperation[] operations = wsdl.getOperationsForBindingClass( SOAPBinding.class ).getOperations();
		for ( int i = 0; i < operations.length; i++ )
		{
			SOAPOperation operation = (SOAPOperation)operations[ i ];
			// Each operation is matched on the request element name of its writer, and the first
			// match wins.
			if ( name.equals( operation.getWriter().getRequestName() ) )
				return operation;
		}

		// The "Client" code blames the sender, since the request named an operation the service
		// lacks.
		throw new SOAPException( "no operation " + name + " in " + service, "Client" );
	}
}
