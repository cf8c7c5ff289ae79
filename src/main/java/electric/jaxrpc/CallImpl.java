/*
 * Builds and sends a dynamic SOAP call. Properties live in a context, with the standard username
 * and password names stored as authUser and authPassword. Without a WSDL, setOperationName,
 * addParameter and setReturnType lazily build an RPC-style operation. invoke may switch that
 * operation to document style, then sends it through a reference built for the target endpoint.
 * With a WSDL, invoke instead looks up the operation on the service's reference by name and
 * argument classes; both paths keep the final operation and argument array so output parameters
 * can be read afterwards.
 */
package electric.jaxrpc;

import electric.soap.java.reference.JavaToSOAP;
import electric.soap.references.ISOAPReference;
import electric.soap.references.SOAPReferenceFactories;
import electric.soap.rpc.In;
import electric.soap.rpc.InOut;
import electric.soap.rpc.Out;
import electric.soap.rpc.Parameter;
import electric.soap.rpc.Return;
import electric.soap.wsdl.DocLitSOAPWriter;
import electric.soap.wsdl.ISOAPWriter;
import electric.soap.wsdl.RPCSOAPWriter;
import electric.soap.wsdl.SOAPMessageDecl;
import electric.soap.wsdl.SOAPOperation;
import electric.util.Context;
import electric.util.XURL;
import electric.util.array.ArrayUtil;
import electric.util.product.Product;
import electric.util.reflect.Reflect;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ParameterMode;

/**
 * The Call class in JAX-RPC enables dynamic invocation of a remote operation. It provides support for the setting up of parameters and properties. 
 * Different forms of invoke() method are used for making synchronous calls.
 */

public final class CallImpl implements Call
  {
  /**
   * Runs product startup once, when the class is first loaded, before any call is created.
   */
  static
    {
    Product.startup();
    }
  
  //--------------------------------------------------------------------------------
  // MEMBERS
  //--------------------------------------------------------------------------------
  
  private ServiceImpl service;
  private QName portTypeName;
  private Namespaces namespaces;
  private SOAPOperation operation;
  /**
   * Holds call properties under translated names; it is also handed to the reference and invoker
   * built for each call made without a WSDL.
   */
  private Context proxyContext = new Context();
  /**
   * Argument array of the latest invoke, indexed like operation.parameters; getOutputParams and
   * getOutputValues read it.
   */
  private Object args[];
  private XURL endpoint;
  /**
   * Style the current writer was built for; it starts true because initOperation installs an RPC
   * writer.
   */
  private boolean wasRPC = true;

  //--------------------------------------------------------------------------------
  // METHODS
  //--------------------------------------------------------------------------------

  public CallImpl( ServiceImpl service )
    {
    this.service = service;
    }

  public Object getProperty( String name )
    {
    return proxyContext.getProperty( getTranslatedName( name ) );
    }

  public Iterator getPropertyNames()
    {
    ArrayList names = new ArrayList();

    // Stored names pass through the same mapping, which leaves authUser and authPassword
    // unchanged, so those two are listed under their stored keys.
    for ( Enumeration e = proxyContext.getPropertyNames(); e.hasMoreElements(); )
      names.add( getTranslatedName( (String)e.nextElement() ) );

    return names.iterator();
    }

  public void removeProperty( String name )
    {
    proxyContext.removeProperty( getTranslatedName( name ) );
    }

  public void setProperty( String name, Object value )
    {
    proxyContext.setProperty( getTranslatedName( name ), value );
    }

  private String getTranslatedName( String key )
    throws JAXRPCException
    {
    // Only the username and password names are renamed; the other listed constants, and any
    // unknown key, map to themselves.
    if ( key.equals( USERNAME_PROPERTY ) )
      return "authUser";
    if ( key.equals( PASSWORD_PROPERTY ) )
      return "authPassword";
    if ( key.equals( SESSION_MAINTAIN_PROPERTY ) )
      return SESSION_MAINTAIN_PROPERTY;
    if ( key.equals( OPERATION_STYLE_PROPERTY ) )
      return OPERATION_STYLE_PROPERTY;
    if ( key.equals( SOAPACTION_USE_PROPERTY ) )
      return SOAPACTION_USE_PROPERTY;
    if ( key.equals( SOAPACTION_URI_PROPERTY ) )
      return SOAPACTION_URI_PROPERTY;
    if ( key.equals( ENCODINGSTYLE_URI_PROPERTY ) )
      return ENCODINGSTYLE_URI_PROPERTY;

    return key;
    }

  public QName getPortTypeName()
    {
    return portTypeName;
    }

  public void setPortTypeName( QName name )
    {
    portTypeName = name;
    }

  public String getTargetEndpointAddress()
    {
    return endpoint.toString();
    }

  public void setTargetEndpointAddress( String url )
    {
    try
      {
      // A malformed URL is rethrown as an IllegalArgumentException carrying the exception's text.
      endpoint = new XURL( url );
      }
    catch ( java.net.MalformedURLException exception )
      {
      throw new IllegalArgumentException( exception.toString() );
      }
    }

  public javax.xml.namespace.QName getOperationName()
    {
    return new QName( operation.getInput().namespace, operation.getWriter().getRequestName() );
    }

  public void setOperationName( javax.xml.namespace.QName name )
    {
    // The operation must exist before its input, output and writer can be set. For example,
    // urn:calc with local part add gives input and output namespace urn:calc and request name add.
    initOperation();
    operation.setInput( new SOAPMessageDecl( name.getNamespaceURI(), false ) );
    operation.setOutput( new SOAPMessageDecl( name.getNamespaceURI(), false ) );
    operation.getWriter().setRequestName( name.getLocalPart() );
    }

  public boolean isParameterAndReturnSpecRequired( javax.xml.namespace.QName operationName )
    {
    // The operation name is ignored: specs are required exactly when the service has no WSDL
    // location.
    return service.getWSDLDocumentLocation() == null;
    }

  public void addParameter( java.lang.String parameterName, javax.xml.namespace.QName xmlType, javax.xml.rpc.ParameterMode parameterMode )
    {
    initOperation();
    Type type = getType( xmlType );

    SchemaElement element = new SchemaElement( parameterName, type, false );
    element.setBare( false );
    element.setDisableTypeOmission( true );

    // Each IN parameter increments the input count and takes the new count as its position. So IN
    // a, OUT b, INOUT c gives a position 1 and c position 2, with an output count of 2. Any mode
    // other than IN or OUT is treated as INOUT.
    if ( parameterMode == ParameterMode.IN )
      {
      operation.setInArgCount( operation.getInArgCount()+1 );
      addParameter( new In( element, operation.getInArgCount() ) );
      }

    else if ( parameterMode == ParameterMode.OUT )
      {
      operation.setOutArgCount( operation.getOutArgCount()+1 );
      addParameter( new Out( element ) );
      }

    else
      {
      operation.setInArgCount( operation.getInArgCount()+1 );
      operation.setOutArgCount( operation.getOutArgCount()+1 );
      addParameter( new InOut( element, operation.getInArgCount() ) );
      }
    }

  private void addParameter( Parameter parameter )
    {
    // Appends, so parameters keep the order of the addParameter calls, which fixes the slot of
    // each value in the args array.
    operation.parameters = (Parameter[])ArrayUtil.addElement( operation.parameters, parameter );
    }

  public void addParameter( java.lang.String parameterName, javax.xml.namespace.QName xmlType, java.lang.Class parameterType, javax.xml.rpc.ParameterMode parameterMode )
    {
    throw new UnsupportedOperationException();
    }

  public QName getParameterTypeByName( String name )
    {
    return null;
    }

  public void removeAllParameters()
    {
    operation.removeParameters();
    }

  public QName getReturnType()
    {
    try
      {
      // If the return element's type cannot be resolved, the SchemaException yields null instead
      // of propagating.
      Type type = operation.getReturnValue().getType();
      return new QName( type.getNamespace(), type.getName() );
      }
    catch ( SchemaException exception )
      {
      return null;
      }
    }

  public void setReturnType( javax.xml.namespace.QName xmlType )
    {
    initOperation();
    Type type = getType( xmlType );

    // The response name is set first because the return element below takes its name from the
    // writer, giving an element called Result.
    operation.getWriter().setResponseName( "Result" );

    SchemaElement element = new SchemaElement( operation.getWriter().getResponseName(), type, false );
    element.setBare( false );
    element.setDisableTypeOmission( true );

    operation.setReturnValue( new Return( element ) );
    }

  public void setReturnType( javax.xml.namespace.QName xmlType, java.lang.Class returnType )
    {
    throw new UnsupportedOperationException();
    }

  public Object invoke( Object parameters[] )
    throws RemoteException
    {
    return invoke( null, parameters );
    }

  public Object invoke( javax.xml.namespace.QName qname, Object parameters[] )
    throws RemoteException
    {
    // The path is chosen on each call by whether the service has a WSDL location.
    if ( service.getWSDLDocumentLocation() != null )
      return invokeWithWSDL( qname, parameters );
    else
      return invokeWithoutWSDL( qname, parameters );
    }

  private Object invokeWithWSDL( javax.xml.namespace.QName qname, Object parameters[] )
    throws RemoteException
    {
    JavaToSOAP invoker = null;
    try
      {
      // A failure to get the reference surfaces as an unchecked JAXRPCException, not a
      // RemoteException.
      invoker = (JavaToSOAP)service.getReference();
      }
    catch ( Exception exception )
      {
      throw new JAXRPCException( exception );
      }

    // This path uses the qname, or the operation name set earlier when invoke(Object[]) passes
    // null.
    String operationName = qname != null ? qname.getLocalPart() : operation.getWriter().getRequestName();
    Class[] classes = Reflect.getClasses( parameters );

    try
      {
      // The operation is matched by name and by the runtime classes of the arguments. It replaces
      // the field, so later output reads use the WSDL operation's parameters.
      operation = (SOAPOperation)invoker.getOperations().getOperation( operationName, classes, false );

      Parameter[] params = operation.parameters;
      args = new Object[params.length];
      for (int i = 0; i < params.length; i++ )
        args[i] = params[i].valueOf( parameters );

      return invoker.invoke( operation, args ).getObject();
      }
    catch ( RemoteException exception )
      {
      // Remote failures pass through unchanged; any other throwable, errors included, is wrapped
      // with its text as the message.
      throw exception;
      }
    catch ( Throwable throwable )
      {
      throw new RemoteException( throwable.toString(), throwable );
      }
    }

  private Object invokeWithoutWSDL( javax.xml.namespace.QName qname, Object parameters[] )
    throws RemoteException
    {
    // A name given here overwrites the input and output declarations and the request name set
    // before.
    if ( qname != null )
      setOperationName( qname );

    try
      {
      Object soapActionUse = proxyContext.getProperty( SOAPACTION_USE_PROPERTY );
      // Only a Boolean TRUE enables SOAPAction; a missing URI property falls back to the default
      // shown.
      if ( Boolean.TRUE.equals( soapActionUse ) )
        operation.setSoapAction( proxyContext.getStringProperty( SOAPACTION_URI_PROPERTY, "\"\"" ) );

      // Document style is chosen only when the style property equals "document"; any other value,
      // or none, keeps RPC.
      resetOperation( !"document".equals( proxyContext.getProperty( OPERATION_STYLE_PROPERTY ) ) );

      Parameter[] params = operation.parameters;
      args = new Object[params.length];
      for (int i = 0; i < params.length; i++ )
        args[i] = params[i].valueOf( parameters );

      // A new reference and invoker are made on every call from the current endpoint and
      // properties, so property changes apply to the next invoke.
      ISOAPReference reference = SOAPReferenceFactories.newSOAPReference( endpoint, null, proxyContext );
      JavaToSOAP invoker = new JavaToSOAP( endpoint, reference, proxyContext );

      return invoker.invoke( operation, args ).getObject();
      }
    catch ( RemoteException exception )
      {
      throw exception;
      }
    catch ( Throwable throwable )
      {
      throw new RemoteException( throwable.toString(), throwable );
      }
    }

  public void invokeOneWay( java.lang.Object[] parameters )
    {
    // one-way calls are not supported; this does nothing
    }

  public java.util.Map getOutputParams()
    {
    HashMap map  = new HashMap();

    // Reads args from the last invoke by matching index, so the result is meaningful only after a
    // call. Keys are built from each parameter's namespace and name.
    Parameter params[] = operation.parameters;
    for( int i = 0; i < params.length; i++ )
      if ( params[i] instanceof Out )
        map.put( new QName( params[i].getNamespace(), params[i].getName() ),
                 params[i].getRawObject( args[i] ) );

    return map;
    }

  public java.util.List getOutputValues()
    {
    ArrayList list  = new ArrayList();

    Parameter params[] = operation.parameters;
    // Values come in parameter order, matching the entries of getOutputParams.
    for( int i = 0; i < params.length; i++ )
      if ( params[i] instanceof Out )
      list.add( params[i].getRawObject( args[i] ) );

    return list;
    }

  private synchronized void initOperation()
    {
    // Created once; later setters reuse and extend the same operation, and the lock keeps two
    // threads from each building one.
    if ( operation != null )
      return;

    operation = new SOAPOperation();
    operation.setPolymorphic( true );
    operation.parameters = new Parameter[ 0 ];
    operation.setNamespaces( getNamespaces() );

    // An RPC writer is the default, matching the initial value of wasRPC.
    RPCSOAPWriter writer = new RPCSOAPWriter();
    writer.setSOAPOperation( operation );
    operation.setWriter( writer );
    }

  private synchronized Namespaces getNamespaces()
    {
    if ( namespaces != null )
      return namespaces;

    // Created on first use with the XML Schema namespace as default; every type lookup goes
    // through this one instance.
    namespaces = new Namespaces( "http://www.w3.org/2001/XMLSchema" );

    return namespaces;
    }

  private Type getType( QName xmlType )
    throws JAXRPCException
    {
    try
      {
      return getNamespaces().getTypeWithQName( xmlType.getNamespaceURI(), xmlType.getLocalPart() );
      }
    catch ( Exception exception )
      {
      // Any lookup failure, such as an unknown type, becomes an unchecked JAXRPCException.
      throw new JAXRPCException( exception );
      }
    }

	private void resetOperation( boolean rpc )
	  throws SchemaException
	  {
	  // Rebuilding happens only when the requested style differs from the style of the current
	  // writer.
	  if ( rpc == this.wasRPC )
	    return;

	  this.wasRPC = rpc;

	  // Switching style keeps every parameter added so far.
	  Parameter[] kept = operation.parameters;
	  // Parameters and counts are saved before removeParameters and restored after the writer
	  // swap, so the new writer carries the same request shape.
	  int inCount = operation.getInArgCount();
	  int outCount = operation.getOutArgCount();
	  operation.removeParameters();

	  ISOAPWriter previous = operation.getWriter();
	  ISOAPWriter current = null;

	  if ( rpc )
	    current = new RPCSOAPWriter( operation );
	  else
	    current = new DocLitSOAPWriter( operation );

    operation.setWriter( current );
    operation.parameters = kept;
    operation.setInArgCount( inCount );
    operation.setOutArgCount( outCount );
    // Names come from the writer being replaced, so names set through setOperationName and
    // setReturnType survive the switch.
    current.setRequestName( previous.getRequestName() );
    current.setResponseName( previous.getResponseName() );
    // Parameter flags are recomputed once both the new writer and the restored parameters are in
    // place.
    operation.setParameterFlags();
	  }
	}
