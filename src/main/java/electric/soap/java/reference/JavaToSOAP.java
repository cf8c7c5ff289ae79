/*
 * Client-side bridge from Java method calls to SOAP messages. Each invoke picks a SOAPOperation
 * from the WSDL's SOAP bindings. send writes the arguments into a new request, adds attachments,
 * an optional tme:async header, SOAPAction and encoding, runs the interceptors and passes the
 * request down the reference chain. readResponse turns the response into a Value, filling
 * out-parameter holders or rethrowing a fault. For an asynchronous signature the Async argument is
 * stripped before sending, then given an AsyncResponse or AsyncResult transport depending on
 * whether the chain returned a response.
 */
package electric.soap.java.reference;

import electric.proxy.IReference;
import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.soap.references.ISOAPReference;
import electric.soap.rpc.Parameter;
import electric.soap.rpc.Return;
import electric.soap.util.SOAPAttachments;
import electric.soap.util.SOAPEncodings;
import electric.soap.util.SOAPInterceptors;
import electric.soap.wsdl.ISOAPWriter;
import electric.soap.wsdl.SOAPBinding;
import electric.soap.wsdl.SOAPOperation;
import electric.util.Context;
import electric.util.Value;
import electric.util.XURL;
import electric.util.async.Async;
import electric.wsdl.Operations;
import electric.wsdl.WSDL;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

/**
 * A reference that turns Java calls into SOAP requests, sends them down a SOAP reference chain
 * and reads the result, the out parameters or the fault from the response. The operations come
 * from the SOAP bindings of the chain's WSDL.
 * <p>
 * A method whose last parameter is an Async is called asynchronously: the request carries a
 * tme:async header and the call context the Async. A transport that answers later returns no
 * response and gives the Async its transport; otherwise the Async gets the result at once.
 */
public final class JavaToSOAP implements IReference
{
	/**
	 * Used only by toString.
	 */
	private XURL endpoint;
	private ISOAPReference reference;
	/**
	 * Settings shared by every call through this proxy, such as "xmlEncoding" and the
	 * interceptors, kept apart from each call's own context.
	 */
	private Context proxyContext;
	/**
	 * Filled on first use by getOperations and cached after that.
	 */
	private Operations operations;

	public JavaToSOAP( XURL endpoint, ISOAPReference reference, Context proxyContext )
	{
		this.endpoint = endpoint;
		this.reference = reference;
		this.proxyContext = proxyContext;
	}

	public String toString()
	{
		return "JavaToSOAP( " + endpoint + " )";
	}

	public WSDL getWSDL()
	{
		return reference.getWSDL();
	}

	/**
	 * The operations of the SOAP bindings of the WSDL.
	 */
	public synchronized Operations getOperations()
	{
		// Synchronized, so concurrent first calls compute the operations only once.
		if ( operations == null )
			operations = getWSDL().getOperationsForBindingClass( SOAPBinding.class );

		return operations;
	}

	public Value invoke( Method method, Object[] args, Context context )
		throws Throwable
	{
		Class[] types = method.getParameterTypes();
		if ( !Async.isAsyncSignature( types ) )
			return invoke( getOperation( method.getName(), types ), args, context );

		// Example: for a method (String, int, Async), count is 2, callTypes and callArgs hold the
		// first two entries, and args[ 2 ] is the Async.
		int count = types.length - 1;
		Class[] callTypes = new Class[ count ];
		Object[] callArgs = new Object[ count ];
		System.arraycopy( types, 0, callTypes, 0, count );
		System.arraycopy( args, 0, callArgs, 0, count );
		Async async = (Async)args[ count ];
		// The Async goes into the call context under "async" before sending, so handlers in the
		// chain that look up that key find it.
		context.setProperty( "async", async );
		Object result;
		try
		{
			SOAPOperation operation = getOperation( method.getName(), callTypes );
			SOAPMessage response = send( operation, callArgs, context, true );
			// A null response means the transport answers later. AsyncResponse wraps the transport
			// handler the Async holds at this point and reads its later answers.
			if ( response == null )
			{
				async.setTransportHandler( new AsyncResponse( this, operation, callArgs, async.getTransportHandler() ) );
				// The result reaches the caller through the Async, so the returned Value is empty.
				return new Value();
			}

			result = readResponse( operation, callArgs, response ).getObject();
		}
		catch ( Exception ex )
		{
			// An Exception from the lookup, the send or the read is not thrown but given to the
			// Async as its result, while an Error still propagates.
			result = ex;
		}

		async.setTransportHandler( new AsyncResult( result ) );
		return new Value();
	}

	public Value invoke( String methodName, Object[] args, Class[] argTypes, Context context )
		throws Throwable
	{
		return invoke( getOperation( methodName, argTypes ), args, context );
	}

	/**
	 * Converts the strings in order to the input parameters of the first operation with the name.
	 */
	public Value invoke( String methodName, String[] args, Context context )
		throws Throwable
	{
		// With null types and false, the first operation of that name is taken.
		SOAPOperation operation = (SOAPOperation)getOperations().getOperation( methodName, null, false );
		Parameter[] parameters = operation.parameters;
		Object[] values = new Object[ parameters.length ];
		// next advances only for input parameters, and pure out parameters get valueOf( null ).
		// Example: for parameters (in a, out b, in c) and strings {"1","2"}, values[ 0 ] comes
		// from "1", values[ 1 ] from null and values[ 2 ] from "2". Too few strings throw
		// ArrayIndexOutOfBoundsException.
		for ( int i = 0, next = 0; i < values.length; i++ )
			values[ i ] = parameters[ i ].valueOf( parameters[ i ].isInput() ? args[ next++ ] : null );

		return invoke( operation, values, context );
	}

	/**
	 * Invokes the operation with an argument for each of its parameters; out and in-out
	 * arguments are holders.
	 */
	public Value invoke( SOAPOperation operation, Object[] args )
		throws Throwable
	{
		// Each call gets a fresh, empty context.
		return invoke( operation, args, new Context() );
	}

	private Value invoke( SOAPOperation operation, Object[] args, Context context )
		throws Throwable
	{
		SOAPMessage response = send( operation, args, context, false );
		// Without a response, the result is an empty Value and the out holders are left untouched.
		return response == null ? new Value() : readResponse( operation, args, response );
	}

	/**
	 * The operation with the name and parameter classes, else the first with the name.
	 */
	private SOAPOperation getOperation( String name, Class[] types )
		throws NoSuchMethodException
	{
		try
		{
			// An exact match on name and parameter classes is tried first. If that fails, the
			// fallback by name alone can still throw NoSuchMethodException to the caller.
			return (SOAPOperation)getOperations().getOperation( name, types, true );
		}
		catch ( NoSuchMethodException ex )
		{
			return (SOAPOperation)getOperations().getOperation( name, types, false );
		}
	}

	private SOAPMessage send( SOAPOperation operation, Object[] args, Context context, boolean async )
		throws RemoteException
	{
		ISOAPWriter writer = operation.getWriter();
		SOAPMessage request = new SOAPMessage();
		// The optimizations are those the binding offers and this side has enabled, narrowed by
		// the writer.
		writer.setDocument( request, writer.selectOptimizations( getOptimizations( operation ) ) );
		IWriter out = writer.getRequestWriter( request );
		Parameter[] parameters = operation.parameters;
		try
		{
			// args needs one entry per parameter, in parameter order, and out parameters are
			// written too.
			for ( int i = 0; i < parameters.length; i++ )
				parameters[ i ].writeRequest( out, args[ i ] );
		}
		catch ( IOException ex )
		{
			// The IOException is kept as the cause of the RemoteException.
			throw new RemoteException( "could not write request: " + ex, ex );
		}

		SOAPAttachments.addRequestAttachments( request, parameters, args );
		if ( async )
		{
			// The tme:async header marks the request as asynchronous, and its namespace comes from
			// SchemaProperties.
			Element header = request.addHeader().addElement( "tme", "async" );
			header.setNamespace( "tme", SchemaProperties.getTmeNamespace() );
		}

		String soapAction = operation.getSoapAction();
		// The SOAPAction header is always sent wrapped in double quotes, even when the operation
		// has no action.
		request.addMIMEHeader( "SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"" );
		// A proxy-wide "xmlEncoding" takes precedence, and otherwise SOAPEncodings picks the
		// encoding.
		String encoding = proxyContext.getStringProperty( "xmlEncoding" );
		if ( encoding != null )
			request.getDocument().setEncoding( encoding );
		else
			SOAPEncodings.setEncoding( request );

		// Outbound interceptors see the finished request, with its encoding set. Inbound ones run
		// only when a response came back, so a later-answering transport skips them.
		SOAPInterceptors.callInterceptors( proxyContext, context, "outboundSoapRequestInterceptor", request );
		SOAPMessage response = reference.handle( request, context );
		if ( response != null )
			SOAPInterceptors.callInterceptors( proxyContext, context, "inboundSoapResponseInterceptor", response );

		return response;
	}

	/**
	 * Returns the result; out and in-out values are stored in their holders.
	 */
	Value readResponse( SOAPOperation operation, Object[] args, SOAPMessage response )
		throws Exception
	{
		// A fault response is rethrown: an Exception as it is, anything else as an Error.
		if ( response.isException() )
		{
			Throwable exception = response.getException();
			if ( exception instanceof Exception )
				throw (Exception)exception;
			throw (Error)exception;
		}

		// Attachments are registered with the reader before the return value and the out
		// parameters are read.
		IReader in = operation.getWriter().getReader( response );
		SOAPAttachments.registerAttachments( response, in );
		Return returnValue = operation.getReturnValue();
		// Without a Return the result is an empty Value.
		Value result = returnValue == null ? new Value() : returnValue.readResponse( in, null );
		Parameter[] parameters = operation.parameters;
		// The return value comes first, then out parameters in parameter order, matching the order
		// SOAPToJava writes them.
		for ( int i = 0; i < parameters.length; i++ )
			if ( parameters[ i ].isOutput() )
				parameters[ i ].readResponse( in, args[ i ] );

		return result;
	}

	/**
	 * The optimizations the WSDL's binding offers that are enabled here; type omission as enabled.
	 */
	private SOAPOptimizations getOptimizations( SOAPOperation operation )
	{
		// A missing binding, or a binding with no optimizations, leads to
		// SOAPOptimizations.DEFAULT.
		SOAPOptimizations offered = operation.getBinding() == null ? null : operation.getBinding().getOptimizations();
		if ( offered == null )
			return SOAPOptimizations.DEFAULT;

		SOAPOptimizations optimizations = new SOAPOptimizations();
		// Envelope omission and href inlining are used only when the binding offers them and they
		// are enabled here. Type omission follows the local switch alone, whatever the binding
		// offers.
		optimizations.setEnvelopeOmission( offered.getEnvelopeOmission() && SOAPOptimizations.isEnvelopeOmissionEnabled() );
		optimizations.setHrefInlining( offered.getHrefInlining() && SOAPOptimizations.isHrefInliningEnabled() );
		optimizations.setTypeOmission( SOAPOptimizations.isTypeOmissionEnabled() );
		return optimizations;
	}
}
