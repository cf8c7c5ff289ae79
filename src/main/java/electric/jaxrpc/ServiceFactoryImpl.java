/*
 * Creates services for JAX-RPC clients, with or without a WSDL document; loading from a generated
 * service interface is refused.
 */
package electric.jaxrpc;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public final class ServiceFactoryImpl extends javax.xml.rpc.ServiceFactory 
  {
  
  public Service createService( QName serviceName ) throws javax.xml.rpc.ServiceException
    {
    return new ServiceImpl( serviceName );  
    }
  
  public Service createService( java.net.URL wsdlDoc, QName serviceName ) throws ServiceException
    {
    return new ServiceImpl( wsdlDoc, serviceName );
    }

  public Service loadService( java.net.URL wsdlDoc, QName serviceName, java.util.Properties properties ) throws ServiceException
    {
    // The properties are ignored, so this behaves the same as createService with the WSDL and
    // name.
    return createService( wsdlDoc, serviceName );
    }

  /**
   * Generated service interfaces are not supported.
   */
  public Service loadService( Class serviceInterface ) throws ServiceException
    {
    throw new UnsupportedOperationException();
    }

  public Service loadService( java.net.URL wsdlDoc, Class serviceInterface, java.util.Properties properties ) throws ServiceException
    {
    // Like the single-argument form, interface-based loading is unsupported whatever the WSDL or
    // properties.
    throw new UnsupportedOperationException();
    }
  }
