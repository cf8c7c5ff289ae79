/*
 * Implements a JAX-RPC Service that holds a service name and an optional WSDL location. Calls are
 * created as CallImpl objects over this service; any port name is dropped, and the operation name
 * is set when one is given. Ports are proxies bound through the registry to the WSDL location for
 * the requested interface. getReference binds the same location through the SOAP registry without
 * an interface.
 */
package electric.jaxrpc;

import electric.proxy.IReference;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.soap.registry.SOAPRegistry;
import electric.util.Context;

import java.net.URL;
import java.rmi.Remote;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerRegistry;

/**
 * A JAX-RPC service. With a WSDL location, calls and ports are bound through the registry to the
 * WSDL; without one, each call needs its endpoint, operation, parameters and return type.
 */
public final class ServiceImpl implements Service
  {
  private QName serviceName;
  private URL wsdlLocation;

  public ServiceImpl( QName serviceName )
    {
    // A service built this way has no WSDL location, so getPort refuses it with a
    // ServiceException.
    this( null, serviceName );
    }

  public ServiceImpl( URL wsdlLocation, QName serviceName )
    {
    this.wsdlLocation = wsdlLocation;
    this.serviceName = serviceName;
    }

  public QName getServiceName()
    {
    return serviceName;
    }

  public URL getWSDLDocumentLocation()
    {
    return wsdlLocation;
    }

  /**
   * A JavaToSOAP for the WSDL location, bound by the SOAP registry even when the service is
   * published in this process.
   */
  public IReference getReference()
    throws RegistryException
    {
    // Binds with an empty interface array and a new Context on each call.
    return new SOAPRegistry().bind( wsdlLocation.toString(), new Class[ 0 ], new Context() );
    }

  //----- calls -----//

  public Call createCall()
    {
    return new CallImpl( this );
    }

  /**
   * The port is not kept: a call takes its endpoint from the WSDL or from its own setting.
   */
  public Call createCall( QName portName )
    {
    return createCall();
    }

  public Call createCall( QName portName, QName operationName )
    {
    Call call = createCall();
    // The operation is the only thing set; portName is ignored, as in createCall(QName).
    call.setOperationName( operationName );
    return call;
    }

  public Call createCall( QName portName, String operationName )
    {
    // Example: "getQuote" becomes a QName with that local part and an empty namespace URI.
    return createCall( portName, new QName( operationName ) );
    }

  public Call[] getCalls( QName portName )
    {
    throw new UnsupportedOperationException();
    }

  //----- ports -----//

  /**
   * A proxy bound to the WSDL location that implements the service endpoint interface.
   */
  public Remote getPort( Class endpointInterface )
    throws ServiceException
    {
    // Checked first so that a service built without WSDL fails with a JAX-RPC exception before the
    // registry is reached.
    if ( wsdlLocation == null )
      throw new ServiceException( "no WSDL location" );

    try
      {
      // The cast succeeds when the proxy implements Remote, which holds when the endpoint
      // interface extends Remote.
      return (Remote)Registry.bind( wsdlLocation.toString(), endpointInterface );
      }
    catch ( RegistryException exception )
      {
      // Registry failures are wrapped so that callers see only ServiceException.
      throw new ServiceException( exception );
      }
    }

  public Remote getPort( QName portName, Class endpointInterface )
    throws ServiceException
    {
    // The port name plays no part; the proxy is bound exactly as in the one-argument form.
    return getPort( endpointInterface );
    }

  public Iterator getPorts()
    {
    throw new UnsupportedOperationException();
    }

  public TypeMappingRegistry getTypeMappingRegistry()
    {
    throw new UnsupportedOperationException();
    }

  public HandlerRegistry getHandlerRegistry()
    {
    throw new UnsupportedOperationException();
    }
  }
